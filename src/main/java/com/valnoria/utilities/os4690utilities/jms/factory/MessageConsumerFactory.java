/*
 * Feeds an Apache Commons Pool with JMS message consumers, all created on one shared session for
 * the queue named by the destination string. The pool wraps each new consumer in a default pooled
 * object and closes it when the pooled object is destroyed.
 */
package com.valnoria.utilities.os4690utilities.jms.factory;

import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageConsumerFactory extends BasePooledObjectFactory<MessageConsumer> {
    private static Logger log = LoggerFactory.getLogger(MessageConsumerFactory.class);

    private Session session;
    private String destination;

    public MessageConsumerFactory(Session session,
                                  String destination) {
        this.session = session;
        this.destination = destination;
    }

    @Override
    public MessageConsumer create() throws Exception {
        MessageConsumer response = null;
        // With no session, create returns null rather than a consumer.
        if (session != null) {
            response = this.session.createConsumer(this.session.createQueue(this.destination));
        }
        return response;
    }

    @Override
    public PooledObject<MessageConsumer> wrap(MessageConsumer obj) {
        return new DefaultPooledObject<>(obj);
    }

    @Override
    public void destroyObject(PooledObject<MessageConsumer> pooled) throws Exception {
        // Closes only the consumer; the shared session is left open.
        pooled.getObject().close();
    }
}
