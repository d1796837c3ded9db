/*
 * Keeps a ten-entry high score table in memory, persists it as one record in the device record
 * store, and exchanges it with a remote server over HTTP. load reads the layout that save writes:
 * a flag, an optional last name, then SIZE name/score pairs. It falls back to useDefaults when the
 * store is empty. insert places a score under the name given to setName, and upload sends the
 * table as query parameters, overwrites entries from the reply, then saves. qualifies, insert and
 * upload read the arrays without null checks, so load or useDefaults must have filled them first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

public final class HighScores {
	public static String uploadUrl = "http://scores.example/scores/upload.php?rr=blackshark3d";
	private HighScores(){}

	public static void load(){
		// SIZE empty strings give useDefaults names to copy; they are rebuilt on every load.
		defaultNames = new String[SIZE];
		for( int i = 0; i < defaultNames.length; i ++ )
			defaultNames[i] = "";
		
		RecordStore store = null;
		try{
			store = RecordStore.openRecordStore( "highscores", true );
			
			if( store.getNumRecords() != 0 ) {
				/* Construct the arrays from record store data */
				byte[] data = store.getRecord( 1 );
				DataInputStream in = new DataInputStream(
						new ByteArrayInputStream( data ) );
				
				// The leading boolean mirrors save: when it is false no name string follows, and
				// lastName becomes the first default name.
				if( in.readBoolean() ) 
				lastName = in.readUTF();
				else
				lastName = defaultNames[0];
				
				names = new String[SIZE];
				scores = new int[SIZE];
				for( int i = 0; i < SIZE; i ++ ){
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			} else {
				useDefaults();
			}
		} catch( Exception e ){
			System.out.println( e );
		} finally {
			try {
				if( store != null )
					store.closeRecordStore();
			} catch( Exception e ){}
		}
	}
	public static void useDefaults(){
		/* Create arrays from the default data */
		if( defaultNames == null || defaultScores == null )
			return;
		
		names = new String[SIZE];
		scores = new int[SIZE];
		for( int i = 0; i < SIZE; i ++ ){
			int nameIndex = i;
			// Shorter default arrays repeat their last element for the remaining slots.
			if( i >= defaultNames.length )
				nameIndex = defaultNames.length - 1;
			
			int scoreIndex = i;
			if( i >= defaultScores.length )
				scoreIndex = defaultScores.length - 1;
			
			names[i] = defaultNames[nameIndex];
			scores[i] = defaultScores[scoreIndex];
		}
	}
	
	public static void save(){
		if( names == null || scores == null )
			return;//data is invalid - exit
		
		/* Save arrays to a database */
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "highscores", true );
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream( out );
			
			// This write order must match the read order in load.
			boolean hasName = ( lastName != null );
			dataOut.writeBoolean( hasName );
			if( hasName )
			dataOut.writeUTF( lastName );
			for( int i = 0; i < SIZE; i ++ ){
				dataOut.writeUTF( names[i] );
				dataOut.writeInt( scores[i] );
			}
			byte[] data = out.toByteArray();
			dataOut.close();
			// The store holds one record, and the first record added gets ID 1, so later saves
			// overwrite that record.
			if( store.getNumRecords() == 0 ){
				/* Create an entry */
				store.addRecord( data, 0, data.length );
			} else {
				/* Update the only entry that is there */
				store.setRecord( 1, data, 0, data.length );
			}
		} catch( Exception e ){}
		finally {
		    try {
		        if( store != null )
		            store.closeRecordStore();
		    } catch( Exception e ){}
		}
	}
	public static boolean upload(){
		boolean success = false;
		
		String url = uploadUrl;
		for( int i = 0; i < SIZE; i ++ ) {
			// Values go into the query string as they are; afterwards only spaces become
			// underscores, which the reply parsing turns back into spaces.
			url += "&n" + i + "=" + names[i];
			url += "&s" + i + "=" + String.valueOf( scores[i] );
		}
		url += "&cnt=" + String.valueOf( SIZE );
		
		/* Space -> underscore */
		String requestUrl = url.replace( ' ', '_' );
		
		HttpConnection connection = null;
		InputStream input = null;
		DataInputStream data = null;
		
		try{
			Display.getDisplay( Main.instance ).setCurrent( null );
			connection = (HttpConnection)Connector.open( requestUrl, Connector.READ_WRITE, true );
			Display.getDisplay( Main.instance ).setCurrent( Main.canvas );
			connection.setRequestMethod( HttpConnection.POST );
			connection.setRequestProperty("Content-Type", "text/xml" );
			connection.setRequestProperty( "User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0" );
			connection.setRequestProperty( "Accept-Language", "en" );
			connection.setRequestProperty( "Accept-Charset", "utf-8; q=0.8" );
			connection.setRequestProperty( "Accept", "*/*" );
			connection.setRequestProperty( "Connection", "close" );
			
			input = connection.openInputStream();
			// success means only an HTTP 200 reply; a failure while reading the lines afterwards
			// still returns true.
			if( connection.getResponseCode() == HttpConnection.HTTP_OK ) {
				success = true;
				
				/* Response lines are "name-*-score" */
					data = new DataInputStream( input );
					String delim = "-*-";
					int i = 0;
					String line;
					while( ( line = readLine( data ) ) != null ) {
						System.out.println( line );
						int delimStart;
						if( ( delimStart = line.indexOf( delim ) ) > -1 ){
							// At most SIZE delimited lines are used; lines without the delimiter
							// are printed and skipped.
							if( i >= SIZE )
								break;
							try{
								try {
									// A line "Player_One-*-1200" sets score 1200 and name "Player
									// One"; a score that does not parse becomes 0 and the name is
									// still taken.
									scores[i] = Integer.parseInt( line.substring( delimStart + delim.length(), line.length() ), 10 );
								} catch ( NumberFormatException e ){
									scores[i] = 0;
								}
								String name = line.substring( 0, delimStart );
								names[i] = name.replace( '_', ' ' );
								i ++;
							}catch( Exception e ){
								
							}
						}
					}
			}
		} catch ( Exception e) {
			e.printStackTrace();
		} finally {
			try{
				data.close();
			}catch( Exception e ){}
			try {
				input.close();
			} catch( Exception e ){}
			try {
				connection.close();
			} catch( Exception e ){}
		}
		
		/* Save regardless */
		save();
		System.gc();
		
		return success;
	}
	private static String readLine( DataInputStream input ) throws Exception {
		StringBuffer line = new StringBuffer();
		// Bytes are read up to a carriage return and the byte after it is dropped; each byte is
		// cast to char, so multi-byte UTF-8 is not decoded. An empty line returns null and ends
		// the reply loop, while end of stream throws, which upload's outer catch absorbs.
		for( byte b; ( b = input.readByte() ) != 13; ) line.append( (char)b );
		input.readByte();//read 10 as well
		if( line.length() > 0 )
		return line.toString();
		else return null;
	}
	public static void setName( String name ){
		lastName = name;
	}
	public static boolean qualifies( int score ){
		// The score must strictly beat the tenth entry, so a tie does not qualify.
		return score > scores[SIZE-1];
	}
	public static boolean insert( int score ){
		if( !qualifies( score ) ) return false;
		
		/* Insert it into the list */
		int newIndex;
		// Shifts entries down from the bottom while the new score beats the one above; with scores
		// 50, 40, 30 and a new 45, 40 moves down and the loop stops at index 1. The tenth entry is
		// dropped, and equal scores keep the older entry higher.
		for( newIndex = SIZE-1; newIndex > 0 && score > scores[newIndex-1]; newIndex-- ){
			scores[newIndex] = scores[newIndex-1];
			names[newIndex] = names[newIndex-1];
		}
		names[newIndex] = lastName;
		scores[newIndex] = score;
		
		return true;
	}
	public static String[] formatRows(){
		String[] nameString = getNames();
		int[] scoreString = getScores();
		
		if( nameString == null || scoreString == null )
			return null;
		
		String[] rows = new String[nameString.length];
		
		for( int i = 0; i < rows.length; i ++ )
			rows[i] = formatRow( i+1, nameString[i], scoreString[i] );
		
		return rows;
	}
	private static String formatRow( int place, String name, int score ){
		/* Define format here */
		String format = lineFormat;
		// Each token replaces every occurrence; place 3, name "Bo" and score 500 give "3 - Bo
		// 500".
		format = replaceToken( format, "%p", Integer.toString( place ) );
		format = replaceToken( format, "%s", Integer.toString( score ) );
		format = replaceToken( format, "%n", name );
		
		return format;
	}
	private static String replaceToken( String line, String token, String value ){
		int tokenIndex;
		/* Find the token */
		if( ( tokenIndex = line.indexOf( token ) ) != -1 ){
			String preceding = line.substring( 0, tokenIndex );
			String following = line.substring( tokenIndex + token.length(), line.length() );
			
			/* Insert the value in and continue searching */
			line = preceding + value + replaceToken( following, token, value );
		}
		
		return line;
	}

	public static final int SIZE = 10;
	private static String lineFormat = "%p - %n   %s";
	private static String defaultNames[];
	private static int defaultScores[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	};
	private static String names[] = null;
	private static int scores[] = null;
	private static String lastName = null;
	private static int[] getScores(){
		return scores;
	}
	private static String[] getNames(){
		return names;
	}
}
