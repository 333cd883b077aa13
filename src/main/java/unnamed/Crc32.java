package unnamed;

//{INFO :: Cyclic Redundancy Check (32 bit)

public final class Crc32 {

    private int crc_table [] = new int [256];
    public int crctabop_crc32bitvalue ;

    public Crc32() {

    	for (int serv = 0; serv < 256; ++serv) {
    		int num = serv;

    		for (int bit = 0; bit < 8; ++bit) {
    			if ((num & 1)==1) {
    			num = (num >>> 1) ^ 0xedb88320;
    			} else {
    			num >>>= 1;
    			}
    		}

    		this.crc_table[serv] = num;
    	}

    	this.crctabop_crc32bitvalue = 0xffffffff;

   }


    public final void updateCrc(int input) {

    // the four bytes of input go in lowest first
    int num1 = (input ^ this.crctabop_crc32bitvalue) & 0xff;
    this.crctabop_crc32bitvalue = crc_table[num1] ^ (this.crctabop_crc32bitvalue >>> 8);

    int num2 = ((input >> 8) ^ this.crctabop_crc32bitvalue) & 0xff;
    this.crctabop_crc32bitvalue = crc_table[num2] ^ (this.crctabop_crc32bitvalue >>> 8);

    int num3 = ((input >> 16) ^ this.crctabop_crc32bitvalue) & 0xff;
    this.crctabop_crc32bitvalue = crc_table[num3] ^ (this.crctabop_crc32bitvalue >>> 8);

    int num4 = ((input >>> 24) ^ this.crctabop_crc32bitvalue) & 0xff;
    this.crctabop_crc32bitvalue = crc_table[num4] ^ (this.crctabop_crc32bitvalue >>> 8);

  }
}
