/*
 * Reads a resource one line at a time through a single shared stream: open it, call readLine until
 * it returns an empty string, then close, so only one resource can be read at a time. remapChars
 * is a separate helper that shifts character codes in a string.
 */
import java.io.InputStream;

public class ResourceReader
{
    private static InputStream reader;

	
	public static String remapChars(String str)
	{
		int i2;
		char tc;
		StringBuffer sf = new StringBuffer();
		
		for (int ii = 0;ii < str.length();ii++) {
			i2 = str.charAt(ii);
			// Codes above 0x7A move up by 1104, so 0x7B (123) becomes 1227; lower codes are kept.
			if (i2 > 0x7A)
				i2 += 1104;
				
			tc = (char)(i2);
			sf.append(String.valueOf(tc));
		}
		
		return(sf.toString());
	}
	
		

    public static String readLine()
    {
        final StringBuffer sb = new StringBuffer();
        try {
            final byte [] b = new byte[2];
            boolean mark = false;
            while (true) {
                // stop at end of stream
                if (reader.read(b, 0, 1) < 0)
                    break;
                // Each byte becomes one char with no decoding, so a multi-byte character yields
                // several chars.
                if (b[0] != '\n' && b[0] != '\r') {
                    mark = true;
                    sb.append((char)b[0]);
                    continue;
                }
                // Line breaks before any text are skipped, so blank lines and the second byte of
                // CR LF never end a line; an empty result means end of stream.
                if (mark)
                    break;
            }
        } catch(Exception e) {
            return sb.toString();
        }

        System.gc();
        return sb.toString();
    }

    public static void open(String name) {
        // The leading slash looks the name up from the root of the application's resources.
        reader = MidletHost.midlet.getClass().getResourceAsStream ("/" + name);
    }

    public static void close() {
        try {
            reader.close();
        } catch (Exception e) {
        }
    }
}
