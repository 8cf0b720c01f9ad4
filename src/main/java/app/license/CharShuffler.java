/*
 * Substitutes each char of a string through a fixed 62-char alphabet rotated by a key, after
 * padding short input to 12 chars; the single static method keeps no state.
 */
package app.license;

public class CharShuffler {
    public CharShuffler() {
        super();
    }
    /**
     * Pads the string to 12 chars from the alphabet and shifts each char
     * by ciphKey positions within the alphabet.
     */
    public static String scramble(String sX, int ciphKey) {
        if (ciphKey <= 0) { return sX; }
        char[] alphabet = {
            '6','1','5','a','z','m','s','e','t','v',
            'h','i','r','k','x','4','7','M','A','Z',
            'P','Q','C','S','G','U','V','E','X','I',
            'O','0','9','c','n','p','o','q','j','d',
            'f','u','g','w','l','y','b','3','8','2',
            'N','K','R','L','W','F','T','H','Y','J',
            'B','D'
        };
        int N = alphabet.length;
        StringBuffer sBuff = new StringBuffer(sX);
        // Pads with the alphabet char at the same position, so a 10-char input gains alphabet[10]
        // and alphabet[11]; longer input is kept whole.
        for (int i=sBuff.length(); i < 12; ++i) {
            sBuff.append(alphabet[i]);
        }
        int L = sBuff.length();

        int[] x = new int[L];
        for (int i=0; i < L; ++i) {
            for(int ii=0; ii < N; ++ii) {
                if(sBuff.charAt(i) == alphabet[ii]) {
                    x[i] = ii;
                }
            }
        }
        for (int i=0; i < L; ++i) {
            // Wraps modulo 62: 'D' (index 61) with key 1 becomes '6'; a char absent from the
            // alphabet keeps index 0 and becomes alphabet[key % 62].
            int idx = (x[i] + ciphKey)%N;
            sBuff.setCharAt(i,alphabet[idx]);
        }

        return sBuff.toString();
    }
}
