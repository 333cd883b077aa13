/*
 * Computes a reflected, table-driven CRC-32: the constructor fills the 256-entry table and sets
 * the register to all ones, and each updateCrc call folds one int into crc.
 */
package unnamed;

//{INFO :: Cyclic Redundancy Check (32 bit)

public final class Crc32 {

    private int crc_table [] = new int [256];
    public int crc ;

    public Crc32() {

    	for (int i = 0; i < 256; ++i) {
    		int num = i;

    		for (int bit = 0; bit < 8; ++bit) {
    			// Each table entry is its byte shifted right eight times, with the polynomial
    			// XORed in whenever a one bit drops out.
    			if ((num & 1)==1) {
    			num = (num >>> 1) ^ 0xedb88320;
    			} else {
    			num >>>= 1;
    			}
    		}

    		this.crc_table[i] = num;
    	}

    	this.crc = 0xffffffff;

   }


    public final void updateCrc(int input) {

    // the four bytes of input go in lowest first
    int num1 = (input ^ this.crc) & 0xff;
    this.crc = crc_table[num1] ^ (this.crc >>> 8);

    int num2 = ((input >> 8) ^ this.crc) & 0xff;
    this.crc = crc_table[num2] ^ (this.crc >>> 8);

    int num3 = ((input >> 16) ^ this.crc) & 0xff;
    this.crc = crc_table[num3] ^ (this.crc >>> 8);

    int num4 = ((input >>> 24) ^ this.crc) & 0xff;
    this.crc = crc_table[num4] ^ (this.crc >>> 8);

  }
}
