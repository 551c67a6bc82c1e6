/**
 * XORs each character with the key's characters in turn, repeating the key; applying it twice with
 * one key restores the input.
 */
class XorCipher {

    public static String xor(String str, String key) {
        StringBuffer sb = new StringBuffer(str);
        int keyIndex = 0;
        for (int i = 0; i < str.length(); ++i) {
            sb.setCharAt(i, (char) (str.charAt(i) ^ key.charAt(keyIndex)));
            keyIndex++;
            if (keyIndex == key.length())
                keyIndex = 0;
        }
        return sb.toString();
    }
}
