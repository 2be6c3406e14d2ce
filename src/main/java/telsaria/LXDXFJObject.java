/*
 * A general DXF object record with a type name and a numeric handle. It is serialized as a code 0
 * pair with the name and a code 5 pair with the handle string, followed by its child entries.
 * DXFObjects creates one for each code 0 pair during import and passes every later pair to it
 * until the next code 0. createGroupWithHandle also builds GROUP records from this class with an
 * explicit handle. The constants give names to group codes used when adding pairs.
 */
package telsaria;

public class LXDXFJObject extends DXFAcDbEntity
{
    // DXF group codes, each constant equal to its code
    public static final int DXF_PAIR_0 = 0;
    public static final int DXF_PAIR_1 = 1;
    public static final int DXF_PAIR_2 = 2;
    public static final int DXF_PAIR_3 = 3;
    public static final int DXF_PAIR_5 = 5;
    public static final int DXF_PAIR_6 = 6;
    public static final int DXF_PAIR_8 = 8;
    public static final int DXF_PAIR_9 = 9;
    public static final int DXF_PAIR_10 = 10;
    public static final int DXF_PAIR_11 = 11;
    public static final int DXF_PAIR_12 = 12;
    public static final int DXF_PAIR_13 = 13;
    public static final int DXF_PAIR_14 = 14;
    public static final int DXF_PAIR_15 = 15;
    public static final int DXF_PAIR_16 = 16;
    public static final int DXF_PAIR_17 = 17;
    public static final int DXF_PAIR_20 = 20;
    public static final int DXF_PAIR_21 = 21;
    public static final int DXF_PAIR_22 = 22;
    public static final int DXF_PAIR_23 = 23;
    public static final int DXF_PAIR_24 = 24;
    public static final int DXF_PAIR_25 = 25;
    public static final int DXF_PAIR_26 = 26;
    public static final int DXF_PAIR_27 = 27;
    public static final int DXF_PAIR_30 = 30;
    public static final int DXF_PAIR_31 = 31;
    public static final int DXF_PAIR_32 = 32;
    public static final int DXF_PAIR_33 = 33;
    public static final int DXF_PAIR_36 = 36;
    public static final int DXF_PAIR_37 = 37;
    public static final int DXF_PAIR_40 = 40;
    public static final int DXF_PAIR_41 = 41;
    public static final int DXF_PAIR_42 = 42;
    public static final int DXF_PAIR_43 = 43;
    public static final int DXF_PAIR_44 = 44;
    public static final int DXF_PAIR_45 = 45;
    public static final int DXF_PAIR_46 = 46;
    public static final int DXF_PAIR_47 = 47;
    public static final int DXF_PAIR_48 = 48;
    public static final int DXF_PAIR_49 = 49;
    public static final int DXF_PAIR_50 = 50;
    public static final int DXF_PAIR_51 = 51;
    public static final int DXF_PAIR_53 = 53;
    public static final int DXF_PAIR_54 = 54;
    public static final int DXF_PAIR_55 = 55;
    public static final int DXF_PAIR_62 = 62;
    public static final int DXF_PAIR_66 = 66;
    public static final int DXF_PAIR_70 = 70;
    public static final int DXF_PAIR_71 = 71;
    public static final int DXF_PAIR_72 = 72;
    public static final int DXF_PAIR_73 = 73;
    public static final int DXF_PAIR_74 = 74;
    public static final int DXF_PAIR_75 = 75;
    public static final int DXF_PAIR_76 = 76;
    public static final int DXF_PAIR_77 = 77;
    public static final int DXF_PAIR_78 = 78;
    public static final int DXF_PAIR_90 = 90;
    public static final int DXF_PAIR_91 = 91;
    public static final int DXF_PAIR_92 = 92;
    public static final int DXF_PAIR_93 = 93;
    public static final int DXF_PAIR_97 = 97;
    public static final int DXF_PAIR_98 = 98;
    public static final int DXF_PAIR_100 = 100;
    public static final int DXF_PAIR_102 = 102;
    public static final int DXF_PAIR_141 = 141;
    public static final int DXF_PAIR_142 = 142;
    public static final int DXF_PAIR_210 = 210;
    public static final int DXF_PAIR_220 = 220;
    public static final int DXF_PAIR_230 = 230;
    public static final int DXF_PAIR_280 = 280;
    public static final int DXF_PAIR_281 = 281;
    public static final int DXF_PAIR_290 = 290;
    public static final int DXF_PAIR_291 = 291;
    public static final int DXF_PAIR_292 = 292;
    public static final int DXF_PAIR_293 = 293;
    public static final int DXF_PAIR_330 = 330;
    public static final int DXF_PAIR_340 = 340;
    public static final int DXF_PAIR_350 = 350;
    public static final int DXF_PAIR_360 = 360;
    public static final int DXF_PAIR_370 = 370;
    public static final int DXF_PAIR_390 = 390;
    public static final int DXF_PAIR_420 = 420;
    public static final int DXF_PAIR_1000 = 1000;
    public static final int DXF_PAIR_1001 = 1001;

    /**
     * The handle defaults to 0; this is the form DXFObjects.addObject uses when a code 0 pair
     * starts a record read from input.
     */
    public LXDXFJObject(String name) 
    { 
        super(name, 0);
    }

    /**
     * DXFObjects.createGroupWithHandle uses this form and writes the same handle as a code 350
     * entry in the group dictionary, so the two stay in step.
     */
    public LXDXFJObject(String name, int handle) 
    {
        super(name, handle);
    }


    public void appendDXFStringToStringBuffer(StringBuffer ms)
    {
        // Stuff the name and code, no special 
        // formatting for these types, following the spec.
        ms.append("0\n"+name()+"\n5\n"+handleHexString()+"\n");

        // The child entries follow the header pairs in the order they were added.
        appendInnerDXFToStringBuffer( ms );
    }

}
