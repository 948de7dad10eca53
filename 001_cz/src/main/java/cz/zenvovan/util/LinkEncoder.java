package cz.zenvovan.util;

public abstract class LinkEncoder {
	/**
	 * Zakoduje id do tvaru: T + ((8 * id + 12) ^ 0x8888) + M
	 * T - tri cifry casu v milisekundach (tisice az statisice), prvni cifra 0 nahrazena 1
	 * M - posledni tri cifry casu v milisekundach
	 * @param id id
	 * @return vysledna hodnota
	 */
	public static long encodeId(int id) {
		// Plus binds tighter than XOR, so id 1 gives (8 + 12) ^ 0x8888 = 34972.
		String id8 = String.valueOf(id * 8 + 12 ^ 0x8888);
		String time3 = String.valueOf(System.currentTimeMillis());
		time3 = time3.substring(time3.length() - 3);
		String time6 = String.valueOf(System.currentTimeMillis());
		time6 = time6.substring(time6.length() - 6, time6.length() - 3);
		if (time6.charAt(0) == '0') { // uvodni nula by se pri prevodu na cislo ztratila
			time6 = '1' + time6.substring(1);
		}
		return Long.parseLong(time6 + id8 + time3);		
	}

	/**
	 * Dekoduje puvodni id. Pri neplatnem id vraci -1 
	 */
	public static int decodeId(long id) {
		String str = String.valueOf(id);
		// Cuts three digits from each end; encodeId keeps the first digit non-zero, so the prefix
		// is always three digits.
		str = str.substring(3, str.length() - 3);
		int i = Integer.parseInt(str); // i = (8 * id + 12) ^ 0x8888
		// A middle part whose XOR result minus 12 is not a multiple of 8 cannot come from
		// encodeId.
		if ((((i ^ 0x8888) - 12) % 8) != 0) {
			return -1;
		}
		return ((i ^ 0x8888) - 12) / 8;	
	}
}
