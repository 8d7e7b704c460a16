/*
 * Stores VGPreferences as one record in a device record store and restores it. saveSettings
 * serialises the fields into bytes kept as record 1, and loadSettings decodes record 1 in the same
 * field order into the static fields. Every failure is swallowed, so callers cannot tell whether a
 * load or save worked.
 */
package com.tallerel.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class VGRMSManager {
	
	/**
	 * Both methods create the store if it is absent, so renaming it would silently start an empty
	 * store and leave earlier saved settings unread.
	 */
	private static String RECORDSTORENAME = "VoiceGuardRMS";
	
	public static void loadSettings(){
		RecordStore rs = null;
		ByteArrayInputStream bin = null;
		DataInputStream din = null;
		try {
			rs = RecordStore.openRecordStore(RECORDSTORENAME, true);
 			if(rs != null){
 				// Before the first save record 1 is absent, so this throws and all defaults stay.
 				byte[] data = rs.getRecord(1);
				bin = new ByteArrayInputStream(data);
				din = new DataInputStream(bin);
 				// Read order must match the write order in saveSettings; a record that ends early
 				// updates the fields read so far and leaves the rest at their defaults.
 				VGPreferences.SENSIBILITY = din.readInt();
 				VGPreferences.ENABLED_LOCALALERT = din.readBoolean(); 
				VGPreferences.ENABLED_SMSALERT = din.readBoolean();
				VGPreferences.ALERTPHONENUMBER = din.readUTF();
				VGPreferences.SMSALERTTEXT = din.readUTF();
				// setLanguage also initialises localization for the stored code.
				VGPreferences.setLanguage(din.readInt());
				VGPreferences.ENABLED_VIBRATEALERT =din.readBoolean(); 
				VGPreferences.ENABLED_FLASHALERT =din.readBoolean(); 
				VGPreferences.ENABLED_TONEALERT =din.readBoolean(); 
 			}
		}
		catch(Throwable ex){
			// missing or unreadable settings keep the defaults
		}
		finally {
			if(din!=null){
				try{din.close();}
				catch(IOException e){}
			}
			if(bin!=null){
				try{bin.close();}
				catch(IOException e){}
			}
			if(rs!=null) {
				try{rs.closeRecordStore();}
				catch(RecordStoreException ex){}
			}		
		}
	}
	
	public static void saveSettings(){
		ByteArrayOutputStream bout = null;
		DataOutputStream dout = null;
		RecordStore rs = null;
		try {
		    bout = new ByteArrayOutputStream();
		    dout = new DataOutputStream(bout); 
		    dout.writeInt(VGPreferences.SENSIBILITY);
		    dout.writeBoolean(VGPreferences.ENABLED_LOCALALERT);
			dout.writeBoolean(VGPreferences.ENABLED_SMSALERT);
			dout.writeUTF(VGPreferences.ALERTPHONENUMBER);
			dout.writeUTF(VGPreferences.SMSALERTTEXT);
			dout.writeInt(VGPreferences.LanguageCode);
			dout.writeBoolean(VGPreferences.ENABLED_VIBRATEALERT);
			dout.writeBoolean(VGPreferences.ENABLED_FLASHALERT);
			dout.writeBoolean(VGPreferences.ENABLED_TONEALERT);
			
		    dout.flush();
		    byte[] data = bout.toByteArray();
		    
			rs = RecordStore.openRecordStore(RECORDSTORENAME, true);
			try {
				// On a new store addRecord assigns ID 1, which is where loadSettings reads.
				rs.setRecord(1, data, 0, data.length);
			}
			catch(RecordStoreException ex) {
				// first save: the record does not exist yet
				rs.addRecord(data, 0, data.length);
			}
		}
		catch(Throwable ex){
		}
		finally {
			if(dout!=null){
				try{dout.close();}
				catch(IOException e){}
			}
			if(bout!=null){
				try{bout.close();}
				catch(IOException e){}
			}
			if(rs!=null) {
				try{rs.closeRecordStore();}
				catch(RecordStoreException ex){}
			}
		}
	}
}
