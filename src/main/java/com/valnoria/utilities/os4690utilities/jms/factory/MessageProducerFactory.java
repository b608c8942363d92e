/*
 * Feeds an Apache Commons Pool with JMS message producers that send to the queue named by the
 * destination string. All are created on one shared session, and each is set up for persistent,
 * non-expiring delivery. The pool wraps each producer in a default pooled object and closes it
 * when the pooled object is destroyed.
 */
package com.valnoria.utilities.os4690utilities.jms.factory;

import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProducerFactory extends BasePooledObjectFactory<MessageProducer> {
    private static Logger log = LoggerFactory.getLogger(MessageProducerFactory.class);

    private Session session;
    private String destination;

    public MessageProducerFactory(Session session,
                                  String destination) {
        this.session = session;
        this.destination = destination;
    }

    @Override
    public MessageProducer create() throws Exception {
        MessageProducer response = null;
        if (session != null) {
            response = this.session.createProducer(this.session.createQueue(this.destination));
            // Persistent delivery means the broker keeps sent messages across its restarts.
            response.setDeliveryMode(DeliveryMode.PERSISTENT);
            // A time to live of zero means sent messages never expire.
            response.setTimeToLive(0);
        }
        return response;
    }

    @Override
    public PooledObject<MessageProducer> wrap(MessageProducer obj) {
        return new DefaultPooledObject<>(obj);
    }

    @Override
    public void destroyObject(PooledObject<MessageProducer> pooled) throws Exception {
        pooled.getObject().close();
    }
}
