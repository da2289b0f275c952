package com.sonyericsson.musicmate;

/**
   Maps device key codes to logical key codes.

   Entries can be disabled by setting their keys to a key code that
   should never be transmitted by the host device
 */
public final class KeyTable
{
	/* table entries */
	private static KeyTable[] entries;

	/* keys for the table entry */ 
	private int[]keys=new int[0];
	
	private int code;
	
	private KeyTable(int code)
	{
		this.code=code;
	}
	
	/**
	 * Rebuilds the table, and emulate adds digit keys. Entry order fixes the indexes cleared
	 * below, so new entries belong after the last one.
	 */
	public static void initTable(boolean alternative){
		entries=new KeyTable[0];
		
		KeyTable entry;
		
		//OK button
		entry=new KeyTable(1);
		entry.addKey(-5);
		entry.addKey(-6);
		entry.addKey(53);
		if(MusicMate.getInstance().emulate) entry.addKey(49);
		addEntry(entry);

		//Back button (Delete)
		entry=new KeyTable(2);
		entry.addKey(-11);
		if(MusicMate.getInstance().emulate) entry.addKey(57);
		addEntry(entry);
		
		//Up arrow
		entry=new KeyTable(10);
		entry.addKey(-1);
		addEntry(entry);
		
		//Down arrow
		entry=new KeyTable(11);
		entry.addKey(-2);
		addEntry(entry);
		
		entry=new KeyTable(12);
		entry.addKey(-4);
		addEntry(entry);
		
		entry=new KeyTable(13);
		entry.addKey(-3);
		addEntry(entry);
		
		entry=new KeyTable(4);
		entry.addKey(-8);
		addEntry(entry);
		
		entry=new KeyTable(3);
		entry.addKey(-7);
		if(MusicMate.getInstance().emulate) entry.addKey(51);
		addEntry(entry);
		
		//Back button (Alternate)
		entry=new KeyTable(20);
		entry.addKey(-6);
		if(MusicMate.getInstance().emulate) entry.addKey(55);
		addEntry(entry);
		
		//OK button (Alternate)
		entry=new KeyTable(21);
		entry.addKey(-5);
		addEntry(entry);
		
		entry=new KeyTable(22);
		entry.addKey(-7);
		if(MusicMate.getInstance().emulate) entry.addKey(57);
		addEntry(entry);
		
		// Soft keys -5, -6 and -7 sit in both sets. With alternative they map to codes 1 and 3;
		// otherwise -5, -6 and -7 map to 21, 20 and 22.
		if(alternative){
			clearKeys(entries[8]);
			clearKeys(entries[9]);
			clearKeys(entries[10]);
		}
		else{
			clearKeys(entries[0]);
			clearKeys(entries[1]);
			clearKeys(entries[7]);
		}
	}
	
	private static void addEntry(KeyTable entry) {
		KeyTable[] table=new KeyTable[entries.length+1]; 
		for(int i=0;i<entries.length;i++) {
			table[i]=entries[i];
			entries[i]=null;
		}

		table[table.length-1]=entry;
		entries=table;
	}
	
	/* sets all keys of the entry to a key the device never sends */
	private static void clearKeys(KeyTable table) {
		// The key count is kept and only the values change, so lookups simply miss.
		for(int i=0;i<table.keys.length;i++) {
			table.keys[i]=5953;
		}
	}
	
	private void addKey(int key) {
		int[] table=new int[this.keys.length+1];
		for(int i=0;i<this.keys.length;i++){
			// A key already present leaves the entry unchanged.
			if(this.keys[i] == key) return;
			table[i]=this.keys[i];
		}
		table[table.length-1]=key;
		this.keys=table;
	}
	
	public static int findCode(int key) 
	{
		// The first matching entry wins, and unmapped keys give 0.
		for(int i=0;i<entries.length;i++)
		{
			KeyTable table=entries[i];
			for(int j=0;j<table.keys.length;j++)
			{
				if(key==table.keys[j])
				{
					return entries[i].code;
				}
			}
		}

		return 0;
	}
}
