/*
 * Stand-in for the SMS network, in place of microemu-jsr-120's class of the same name, which
 * MicroEmulator's Connector opens for "sms://" addresses and which sends nothing: send prints one
 * line on standard output with the number and the text.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name;
        return this;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String messageAddress) {
        Text message = new Text();
        message.setAddress(messageAddress);
        return message;
    }

    /**
     * This stub always gives 1, whereas in JSR-120 this returns the number of segments that the
     * message's text needs.
     */
    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("The stand-in SMS network receives nothing");
    }

    public void send(Message message) throws IOException {
        // sms://NUMBER:PORT
        String number = message.getAddress().substring("sms://".length());
        if (number.indexOf(':') >= 0) {
            number = number.substring(0, number.indexOf(':'));
        }
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String messageAddress) {
            address = messageAddress;
        }

        public Date getTimestamp() {
            return null;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String payload) {
            text = payload;
        }
    }
}
