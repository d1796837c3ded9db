/*
 * Keeps all text and a few numeric settings in one shared Hashtable filled from the /res.dat
 * resource. loadStrings reads UTF records, keeps only the entries of the active language and
 * switches to multi-language mode when it meets a MUL entry; translate and localize then look keys
 * up, falling back to the key itself. setLanguage reloads the table for another language while
 * carrying the values under keys and a default player name across the reload.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

// Description: Loads translations and stored string data from /res.dat.
// Each entry has the form "key: value". If a MUL entry is present, its value is a
// comma-separated list of languages and keys carry a language suffix
// (eg. KEYNOTEXT_en, KEYNOTEXT_de); entries of the other languages are not loaded.

public final class Strings
{
  public static Hashtable table = new Hashtable();
  private static final char[] separators = { ' ', '\t', '\n', '\r', '*', '"' };
  public static boolean multiLanguage = false;
  private static int languageIndex = 0;
  public static String[] languages = { "en" };
  /**
   * Numeric entries that setLanguage copies across a table reload.
   */
  public static final String[] keys = { new String(GameState.wapJavaKey), new String(GameState.screenWidthKey), new String(GameState.screenHeightKey), new String(GameState.textureIdKey) };
  
  public static int getLanguageIndex()
  {
    return languageIndex;
  }
  
  public static void setLanguage(int index)
  {
    if (index >= 0 && index < languages.length && languageIndex != index)
    {
      boolean nameIsDefault = GameState.playerName != null && GameState.playerName.equals(localize("DEFNA"));
      languageIndex = index;
      
      try
      {
        // These values are read before table.clear() and written back after loadStrings, because
        // the reload would otherwise drop them.
        long[] keptValues = new long[4];
        for (int i = 0; i < keys.length; ++i)
          keptValues[i] = getInt(keys[i], GameState.defaultInt);
        
        table.clear();
        Main.gcAndWait();
        
        loadStrings();
        
        if (nameIsDefault)
          GameState.playerName = localize("DEFNA");
        
        for (int i = 0; i < keys.length; ++i)
          store(keys[i], String.valueOf(keptValues[i]));
      }
      catch (IOException e)
      {
      }
    }
  }
  
  /**
   * Returns the n-th token, counting from 1, where tokens are runs of characters not in
   * separators; getToken("a  b*c", 2) gives "b", and n of 0 or past the last token gives null.
   */
  public static String getToken(String text, int n) 
  {
    char[] chars = text.toCharArray();
    int startIndex = 0;
    int tokenCount = 0;
    boolean readingToken = false;

    for ( int i = 0; i < chars.length; i++ ) 
    {
      boolean separatorFound = false;
      for ( int j = 0; j < separators.length && !separatorFound; j++ )
        if ( chars[i] == separators[j] )
          separatorFound = true;

      if ( separatorFound ) 
      {
        if ( readingToken ) 
        {
          readingToken = false;

          if ( ++tokenCount == n ) 
            return text.substring( startIndex, i );
        }
      }
      else 
      {
        if ( !readingToken ) 
        {
          readingToken = true;
          startIndex = i;
        }
      }
    }
    // A token that runs to the end of the text has no separator after it, so it is counted here.
    if ( readingToken && ++tokenCount == n )
      return text.substring( startIndex );
    return null;
  }
  
  private static String readLine(DataInputStream dataIn, boolean useUTF, boolean stripEOL) throws IOException 
  {
    if (useUTF)
      return dataIn.readUTF();
    else
    {
      byte b;
      StringBuffer sb = new StringBuffer();
      try
      {
        // Any read error, including end of stream, ends the line quietly; an empty result gives
        // null.
        while( (b = dataIn.readByte()) != '\n' )
          if (stripEOL)
          {
            if (b != '\r') 
              sb.append((char)b); 
          } 
          else
            sb.append((char)b);
      }
      catch (Exception e) {  }

      if ( sb.length() > 0 ) 
        return sb.toString(); 
    } 
    return null;
  }
  
  public static final String readEntry( DataInputStream dataIn, boolean useUTF ) throws IOException 
  {
    return readLine(dataIn, useUTF, false);
  }
  
  public static void loadStrings() throws IOException
  {
    InputStream sinput = Main.getResource("/res.dat");
    DataInputStream input = new DataInputStream(sinput);
    
    try
    {
      String str;
      while ((str = readEntry(input, true)) != null)
      {
        int colon  = str.indexOf(':');
        if (colon > -1)
        {
          String key = str.substring(0, colon);
          boolean skip = true;
          for (int i = 0; i < languages.length && skip; ++i)
          {
            // An entry is skipped when its key ends with another language's code, except that the
            // LNG_N_ entry for that language is still kept.
            if (i != languageIndex && key.endsWith(languages[i]) &&
            !key.equals("LNG_N_" + languages[i]))
              skip = false;
          }
          if (skip)
          {
            // The value starts two characters after the colon, skipping the colon and one
            // following space.
            String value = str.substring(colon + 2, str.length());
            table.put(key, value);
            if (key.equals("MUL"))
            {
              multiLanguage = true;
              // Entries read after this one are filtered against the new language list.
              languages = split(value, ',');
            }
          }
        }
     }
    }
    catch (EOFException e)
    {
    }
    finally
    {
      try { input.close(); } catch (Exception e) {  }
    }
    Main.gcAndWait();
  }
  
  public static final String translate(String key)
  {
    String result;
    if ((result = (String)table.get(key)) == null)
    {
      // A missing key is printed and returned as its own text, so the raw key shows instead of a
      // failure.
      System.out.println(key);
      return key;
    }
    return result;
  }
  
  private static void store(String key, String value)
  {
    table.put(key, value);
  }
  
  public static final String localize(String s)
  {
    // With several languages a key such as DEFNA is looked up as DEFNA_ followed by the active
    // language code.
    return multiLanguage ? translate(s + "_" + languages[languageIndex]) : translate(s);
  }
  
  public static final int getInt(String key, int defaultValue)
  {
    String result;
    if ((result = (String)table.get(key)) == null)
      return defaultValue;
    try
    {
      return Integer.parseInt(result);
    }
    catch(Exception e) { }
    return defaultValue;
  }
  
  private static String[] split(String str, char separator)
  {
    int occ = 1;
    for (int i = 0; i < str.length(); ++i)
      if (str.charAt(i) == separator)
        ++occ;
    
    String[] result = new String[occ];
    // Items are cut from the end: "en,de,fr" gives 3 slots, fills result[2] = "fr" and result[1] =
    // "de", and leaves "en" for result[0].
    while (--occ > 0)
    {
      result[occ] = str.substring(str.lastIndexOf(separator) + 1);
      str = str.substring(0, str.lastIndexOf(separator));
    }
    result[0] = str;
    
    return result;
  }
  
}
