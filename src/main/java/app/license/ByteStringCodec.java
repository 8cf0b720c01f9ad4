package app.license;

/**
 * Encodes bytes as printable char pairs, each pair built from a running seed, and decodes them
 * back.
 */
public class ByteStringCodec extends ByteStringConverter {
    /**
     * Decodes a string prefixed with "*"; any other string is returned unchanged.
     */
    @Override
    public String stringToString(String sX) {
        String sOut = new String("");

        // A leading "*" marks an encoded value; the marker is dropped before decoding.
        if (sX.startsWith("*")) {
            byte b[] = sX.substring(1).getBytes();
            sOut = bytesToString(b);
        } else {
            sOut = sX;
        }

        return sOut;
    }
    /**
     * Decodes seed-prefixed byte pairs back into a string.
     */
    @Override
    public String bytesToString(byte[] data) {
        // Input layout: two seed chars, then one (quotient, remainder) char pair per output char.
        // The pairs must be complete, or data[n+1] is read past the end.
        long lSeed1;
        long lSeed2;

        StringBuffer sbOut = new StringBuffer();

        // get the seeds
        lSeed1 = data[0] - 30;
        lSeed2 = data[1] - 30;

        // loop thru remaining byte pairs
        for (int n=2; n < data.length; n+=2) {
            // This reverses passBytes. With seed 5, the pair 45,33 gives (45-32)*5 + (33-33) = 65.
            long l1 =  (data[n] - 32) * lSeed1;
            long l2 = data[n+1] - 33;
            Long L = new Long (l1 + l2);
            byte b = L.byteValue();
            sbOut.append((char)b);
            // This must match the seed step in passBytes exactly, or every char after the first
            // decodes wrongly.
            lSeed1 = 2 + (lSeed1 + lSeed2) % 14;
        }

        return sbOut.toString();
    }
    /**
     * Encodes each byte as two chars, preceded by two random seed chars.
     */
    @Override
    public byte[] passBytes(byte[] data) {

        // make 2 seeds, in ranges [2,32] and [2,10]
        long lSeed1 = 2 + new Double(Math.round(30 * Math.random())).longValue();
        // Seeds are stored with +30 added, so the seed chars are never below 32.
        long lSeed2 = 2 + new Double(Math.round(8 * Math.random())).longValue();

        StringBuffer sbOut = new StringBuffer();

        // convert seeds to chars and add to sbOut
        char cTmp1 = (char) (new Long (lSeed1 + 30).byteValue());
        char cTmp2 = (char) (new Long (lSeed2 + 30).byteValue());
        sbOut.append(cTmp1);
        sbOut.append(cTmp2);

        // loop thru each byte in data converting to 2 chars in sbOut
        for (int n=0; n < data.length; n++) {
            // Quotient and remainder by the current seed. Byte 65 with seed 5 gives 13 and 0,
            // written as chars 45 and 33.
            long l1 =  data[n] / lSeed1;
            long l2 = data[n] % lSeed1;
            cTmp1 = (char) (new Long (l1 + 32).byteValue());
            cTmp2 = (char) (new Long (l2 + 33).byteValue());
            // After the first byte the seed stays in [2,15], so it is never zero.
            lSeed1 = 2 + (lSeed1 + lSeed2) % 14;
            sbOut.append(cTmp1);
            sbOut.append(cTmp2);
        }

        byte[] encoded = sbOut.toString().getBytes();
        return encoded;
    }
    /**
     * Encodes a string and marks it with a leading "*".
     */
    @Override
    public String roundTripString(String sX) {
        // encode bytes
        byte[] encoded = stringToBytes(sX);
        // The "*" prefix is what stringToString checks for when decoding.
        StringBuilder sbOut = new StringBuilder();
        sbOut.append("*");
        sbOut.append(new String(encoded));

        return sbOut.toString();
    }
}
