/*
 * Sends a text message to a phone number on a new background thread, so the caller returns at
 * once. Send failures are swallowed and nothing is reported back; only an error while closing the
 * connection is printed.
 */
package com.tallerel.message;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sms sender.
 *
 */

public class VGMessageSender {
	public static void sendAlarmMessage(final String aMessage,final String aNumber){
		new Thread(){ 
			public void run(){
				MessageConnection conn = null;
				try{
					conn = (MessageConnection) Connector.open("sms://" + aNumber +":0");
					TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
					msg.setPayloadText(aMessage);
					conn.send(msg);
				}
				catch(Exception ex){
				}
				finally{
					if(conn!=null){
						try {
							conn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
