import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Score table kept in descending score order. It is stored in the "balloon.hsc" record store with
 * one record per entry.
 */
public final class HighScores
{
	private Vector entries; // of ScoreEntry

	private Font font;
	private int width, height;
	private NameEntryForm nameEntry;

	public HighScores(NameEntryForm nameEntry, int width, int height, Font font)
	{
		this.nameEntry = nameEntry;
		this.font = font;
		this.width = width;
		this.height = height;
		// init entries
		entries = new Vector();
		// If loading fails or the store is empty, any partly read entries are dropped and six
		// zero-score placeholders are used. This way addScore can always read a last entry.
		if (load() == false || entries.size() <= 0)
		{
			entries.removeAllElements();
			entries.addElement(new ScoreEntry("Noname", 0));
			entries.addElement(new ScoreEntry("Noname", 0));
			entries.addElement(new ScoreEntry("Noname", 0));
			entries.addElement(new ScoreEntry("Noname", 0));
			entries.addElement(new ScoreEntry("Noname", 0));
			entries.addElement(new ScoreEntry("Noname", 0));
		}
	}

	// load high scores table
	private boolean load()
	{
		// Returns false if any step fails. Once the store is open, the remaining steps still run.
		boolean returnvalue = true;
		RecordStore rs = null; // record store
		RecordEnumeration re = null; // record enumeration

		try
		{
			rs = RecordStore.openRecordStore("balloon.hsc", true);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return false; // nothing opened, nothing to close
		}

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

		// Entries are rebuilt through insertEntry, so the table comes out sorted by score whatever
		// the record order.
		entries.removeAllElements();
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
					// read the name and score
					insertEntry(new ScoreEntry(inputdatastream.readUTF(), inputdatastream.readInt()));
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

	// save high scores table
	public final void save()
	{
		RecordStore rs = null; // record store
		RecordEnumeration re = null; // record enumeration

		// One buffer is reused for every record.
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream(); // stream
		DataOutputStream outputdatastream = new DataOutputStream(outputstream); // datastream

		try
		{
			rs = RecordStore.openRecordStore("balloon.hsc", true);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
			return; // nothing opened, nothing to save into
		}

		// delete previous values

		// enumerate through all the records
		try
		{
			re = rs.enumerateRecords(null, null, false);
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}

		// All old records are deleted before writing, so the store ends with one record per table
		// entry, in table order.
		try
		{
			// loop through all the records
			while (re.hasNextElement())
			{
				int id = re.nextRecordId();
				try
				{
					// delete the record
					rs.deleteRecord(id);
				}
				catch (RecordStoreException rse)
				{
					System.out.println(rse);
					rse.printStackTrace();
				}
			}
			re.destroy();
		}
		catch (RecordStoreException rse)
		{
			System.out.println(rse);
			rse.printStackTrace();
		}

		// saving values
		for (int i = 0; i < entries.size(); i++)
		{
			ScoreEntry score = (ScoreEntry)entries.elementAt(i);

			try
			{
				// write the name and score
				outputdatastream.writeUTF(score.name);
				outputdatastream.writeInt(score.score);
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
				// The buffer is reset only after the record is added, so each record holds exactly
				// one entry.
				rs.addRecord(data, 0, data.length);
				// reset the stream
				outputstream.reset();
			}
			catch (RecordStoreException rse)
			{
				System.out.println(rse);
				rse.printStackTrace();
			}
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

	/**
	 * Each name appears at most once, matched without regard to case. An existing entry is
	 * replaced only by a higher score. Otherwise a new score must beat the last entry and
	 * displaces it, so the table length stays fixed.
	 */
	public final void addScore(int score)
	{
		ScoreEntry newentry = new ScoreEntry(nameEntry.getName(), score);
		ScoreEntry entry = null;
		int idx = 0;

		if ((idx = indexOfPlayer()) != -1)
		{
			// scoreentry found - update entry, when bigger score
			entry = (ScoreEntry)entries.elementAt(idx);
			if (newentry.score > entry.score)
			{
				// remove old entry
				entries.removeElementAt(idx);
				// insert entry
				insertEntry(newentry);
			}
		}
		else
		{
			// insert newentry
			// check if new highscore is better than last entry
			entry = (ScoreEntry)entries.elementAt(entries.size() - 1);
			// The new entry is inserted first. Because it beats the last entry, it lands ahead of
			// it, so removing the last element drops the old lowest score. Example: scores
			// 50,40,30,20,10,0 plus a new 5 give 50,40,30,20,10,5.
			if (newentry.score > entry.score)
			{
				insertEntry(newentry);
				// remove last entry in table
				entries.removeElementAt(entries.size() - 1);
			}
		}
	}

	/**
	 * Inserts before the first entry with a strictly lower score, so equal scores keep older
	 * entries ahead. If no entry is lower, the new one is appended. Example: a 20 added to
	 * 30,20,10 goes between 20 and 10.
	 */
	private void insertEntry(ScoreEntry newentry)
	{
		// insert ScoreEntry in table
		ScoreEntry entry = null; // score entry
		for (Enumeration elements = entries.elements(); elements.hasMoreElements();)
		{
			entry = (ScoreEntry)elements.nextElement();
			if (entry.score < newentry.score)
			{
				// Returning right after the insert stops the enumeration from continuing over
				// the modified Vector.
				entries.insertElementAt(newentry, entries.indexOf(entry));
				return;
			}
		}
		entries.addElement(newentry);
	}

	/**
	 * Compares against the current name from the form, ignoring case. Returns the first match or
	 * -1.
	 */
	public final int indexOfPlayer()
	{
		String name = nameEntry.getName().toUpperCase();

		for (int i = 0; i < entries.size(); i++)
		{
			ScoreEntry entry = (ScoreEntry)entries.elementAt(i);
			if (name.compareTo(entry.name.toUpperCase()) == 0)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Each string is drawn dark at (x,y), then light at (x+1,y+1), giving a drop shadow.
	 */
	public final void draw(Graphics g)
	{
		int x = 0;
		int y = 0;

		// Draw high score title
		String header = Strings.getString(Strings.STR_HIGHSCORES);

		// center title and entries vertically
		int top = (height - (font.getHeight() * (entries.size() + 2) + 3 * (entries.size() + 1))) / 2;

		g.setFont(font);

		x = (width - font.stringWidth(header)) / 2;
		g.setColor(32, 32, 32);
		g.drawString(header, x, top, Graphics.LEFT | Graphics.TOP);
		g.setColor(200, 200, 200);
		g.drawString(header, x + 1, top + 1, Graphics.LEFT | Graphics.TOP);

		// start from here with the other entries
		y = top + (font.getHeight() + font.getHeight() + 3);
		// Column width comes from a fixed sample line. Names are left-aligned at x and scores
		// right-aligned at xmax.
		x = (width - font.stringWidth("Tomas Ferig   9999")) / 2;
		int xmax = x + font.stringWidth("Tomas Ferig   9999");

		// render entries, the current player highlighted
		String name = nameEntry.getName().toUpperCase();
		for (int i = 0; i < entries.size(); i++)
		{
			ScoreEntry entry = (ScoreEntry)entries.elementAt(i);
			// The current player's entry is drawn in white and the others in light grey.
			if (name.compareTo(entry.name.toUpperCase()) == 0)
			{
				g.setColor(32, 32, 32);
				g.drawString(entry.name, x, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(255, 255, 255);
				g.drawString(entry.name, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				String strscore = Integer.toString(entry.score);
				g.setColor(32, 32, 32);
				g.drawString(strscore, xmax - font.stringWidth(strscore), y, Graphics.LEFT | Graphics.TOP);
				g.setColor(255, 255, 255);
				g.drawString(strscore, xmax - font.stringWidth(strscore) + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				g.setColor(32, 32, 32);
				g.drawString(entry.name, x, y, Graphics.LEFT | Graphics.TOP);
				g.setColor(200, 200, 200);
				g.drawString(entry.name, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
				String strscore = Integer.toString(entry.score);
				g.setColor(32, 32, 32);
				g.drawString(strscore, xmax - font.stringWidth(strscore), y, Graphics.LEFT | Graphics.TOP);
				g.setColor(200, 200, 200);
				g.drawString(strscore, xmax - font.stringWidth(strscore) + 1, y + 1, Graphics.LEFT | Graphics.TOP);
			}

			y += font.getHeight() + 3;
		}
	}
}
