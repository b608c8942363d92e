/*
 * An empty class with no fields or methods, so it holds no state and does nothing.
 */
package com.valnoria.utilities.os4690utilities.datasource.resources.hibernate;

public class HibernateUtils {
}
