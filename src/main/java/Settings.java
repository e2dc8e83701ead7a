import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the level, sound and music flags in one record of "balloon.ini".
 */
public final class Settings
{
	private String storeName; // recordstore with values
	private int recordId; // record id of the stored settings
	private byte level = 0; // level byte stored with the settings
	public boolean soundOn = false; // sound on/off
	public boolean musicOn = false; // music on/off

	public Settings()
	{
		level = 0;
		soundOn = false;
		// Defaults are sound off and music on.
		musicOn = true;
		storeName = "balloon.ini"; // default filename
		// load last values
		if (load())
		{
			return;
		}
		else
		{
			// Nothing loaded, so a default record is written. Its id is kept in recordId so that
			// save can overwrite it later.
			RecordStore rs = null; // record store
			ByteArrayOutputStream outputstream = new ByteArrayOutputStream(); // stream
			DataOutputStream outputdatastream = new DataOutputStream(outputstream); // datastream
			int nextId = 0;

			try
			{
				rs = RecordStore.openRecordStore(storeName, true);
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
				return; // nothing opened; the defaults stay
			}

			try
			{
				// get the next record ID
				try
				{
					// getNextRecordID is the id the addRecord below will assign, so recordId names
					// the new record.
					nextId = rs.getNextRecordID();
				}
				catch (RecordStoreException rse)
				{
					System.out.println(rse);
					rse.printStackTrace();
				}
				recordId = nextId;

				// write level, sound mode and music mode
				outputdatastream.writeByte(level);
				outputdatastream.writeBoolean(soundOn);
				outputdatastream.writeBoolean(musicOn);
				// flush the stream
				outputdatastream.flush();
			}
			catch (IOException ioe)
			{
				System.out.println(ioe);
				ioe.printStackTrace();
			}

			// store data from stream as a byte array
			byte[] data = outputstream.toByteArray();

			// now write to the Record Store
			try
			{
				rs.addRecord(data, 0, data.length);
				// reset the stream
				outputstream.reset();
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
			}

			try
			{
				rs.closeRecordStore();
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
			}
		}
	}

	// Persistent - RMS ---------------------------------------------------------------------

	// load settings
	private boolean load()
	{
		boolean returnvalue = true;
		RecordStore rs = null; // record store
		RecordEnumeration re = null; // record enumeration
		int numrecords = 0; // number of records

		try
		{
			rs = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return false; // nothing opened, nothing to close
		}

		try
		{
			// If counting fails, numrecords stays 0 and the store is treated as empty.
			numrecords = rs.getNumRecords();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}

		if (numrecords > 0)
		{
			try
			{
				re = rs.enumerateRecords(null, null, false);
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
				returnvalue = false;
			}

			try
			{
				// loop through all the saved values in the RMS
				while (re.hasNextElement())
				{
					int id = re.nextRecordId();

					// read all the data from the next record
					byte[] thedata = rs.getRecord(id);
					ByteArrayInputStream inputstream = new ByteArrayInputStream(thedata);
					DataInputStream inputdatastream = new DataInputStream(inputstream);

					try
					{
						// read the level and the sound and music flags
						recordId = id;
						level = inputdatastream.readByte();
						soundOn = inputdatastream.readBoolean();
						musicOn = inputdatastream.readBoolean();

					}
					catch (EOFException ex)
					{
						System.out.println(ex);
						ex.printStackTrace();
						returnvalue = false;
					}
				}
				re.destroy();
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
				returnvalue = false;
			}
			catch (IOException ioe)
			{
				System.out.println(ioe);
				ioe.printStackTrace();
				returnvalue = false;
			}

		}
		else
		{
			returnvalue = false;
		}

		try
		{
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			returnvalue = false;
		}

		return returnvalue;
	}

	// save values
	public final void save()
	{
		RecordStore rs = null; // record store
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream(); // stream
		DataOutputStream outputdatastream = new DataOutputStream(outputstream); // datastream

		try
		{
			rs = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return; // nothing opened, nothing to save into
		}

		try
		{
			// write level, sound mode and music mode
			level = 1;
			outputdatastream.writeByte(level);
			outputdatastream.writeBoolean(soundOn);
			outputdatastream.writeBoolean(musicOn);

			// flush the stream
			outputdatastream.flush();
		}
		catch (IOException ioe)
		{
			System.out.println(ioe);
			ioe.printStackTrace();
		}

		// store data from stream as a byte array
		byte[] data = outputstream.toByteArray();

		// now write to the Record Store
		try
		{
			// setRecord needs recordId to exist. An unknown id raises a RecordStoreException,
			// which is caught below.
			rs.setRecord(recordId, data, 0, data.length);
			// reset the stream
			outputstream.reset();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}

		try
		{
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}
	}
}
