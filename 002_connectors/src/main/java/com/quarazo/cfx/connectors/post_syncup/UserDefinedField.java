/*
 * Returns the value of one of the fifty user-defined fields of a mapping specification row, chosen
 * by number. It lets the sync-up logic read the server and database from fields that the caller
 * picks at run time.
 */
package com.quarazo.cfx.connectors.post_syncup;

import com.ads.api.beans.mm.MappingSpecificationRow;

/**
 * A stateless helper holding only a static lookup method.
 */
public class UserDefinedField {

    /**
     * The number selects getUserDefinedN directly: 1 reads getUserDefined1 and 50 reads
     * getUserDefined50. Whatever that getter returns is passed on unchanged, and callers split the
     * result on newlines.
     */
    public static String getData(MappingSpecificationRow mapSpec, int userDefinedNumber) {
        String tempData = "";
        // Each case assigns its getter's value and breaks, so exactly one field is read for any
        // number from 1 to 50.
        switch (userDefinedNumber) {
            case 1:
                tempData = mapSpec.getUserDefined1();
                break;
            case 2:
                tempData = mapSpec.getUserDefined2();
                break;
            case 3:
                tempData = mapSpec.getUserDefined3();
                break;
            case 4:
                tempData = mapSpec.getUserDefined4();
                break;
            case 5:
                tempData = mapSpec.getUserDefined5();
                break;
            case 6:
                tempData = mapSpec.getUserDefined6();
                break;
            case 7:
                tempData = mapSpec.getUserDefined7();
                break;
            case 8:
                tempData = mapSpec.getUserDefined8();
                break;
            case 9:
                tempData = mapSpec.getUserDefined9();
                break;
            case 10:
                tempData = mapSpec.getUserDefined10();
                break;
            case 11:
                tempData = mapSpec.getUserDefined11();
                break;
            case 12:
                tempData = mapSpec.getUserDefined12();
                break;
            case 13:
                tempData = mapSpec.getUserDefined13();
                break;
            case 14:
                tempData = mapSpec.getUserDefined14();
                break;
            case 15:
                tempData = mapSpec.getUserDefined15();
                break;
            case 16:
                tempData = mapSpec.getUserDefined16();
                break;
            case 17:
                tempData = mapSpec.getUserDefined17();
                break;
            case 18:
                tempData = mapSpec.getUserDefined18();
                break;
            case 19:
                tempData = mapSpec.getUserDefined19();
                break;
            case 20:
                tempData = mapSpec.getUserDefined20();
                break;
            case 21:
                tempData = mapSpec.getUserDefined21();
                break;
            case 22:
                tempData = mapSpec.getUserDefined22();
                break;
            case 23:
                tempData = mapSpec.getUserDefined23();
                break;
            case 24:
                tempData = mapSpec.getUserDefined24();
                break;
            case 25:
                tempData = mapSpec.getUserDefined25();
                break;
            case 26:
                tempData = mapSpec.getUserDefined26();
                break;
            case 27:
                tempData = mapSpec.getUserDefined27();
                break;
            case 28:
                tempData = mapSpec.getUserDefined28();
                break;
            case 29:
                tempData = mapSpec.getUserDefined29();
                break;
            case 30:
                tempData = mapSpec.getUserDefined30();
                break;
            case 31:
                tempData = mapSpec.getUserDefined31();
                break;
            case 32:
                tempData = mapSpec.getUserDefined32();
                break;
            case 33:
                tempData = mapSpec.getUserDefined33();
                break;
            case 34:
                tempData = mapSpec.getUserDefined34();
                break;
            case 35:
                tempData = mapSpec.getUserDefined35();
                break;
            case 36:
                tempData = mapSpec.getUserDefined36();
                break;
            case 37:
                tempData = mapSpec.getUserDefined37();
                break;
            case 38:
                tempData = mapSpec.getUserDefined38();
                break;
            case 39:
                tempData = mapSpec.getUserDefined39();
                break;
            case 40:
                tempData = mapSpec.getUserDefined40();
                break;
            case 41:
                tempData = mapSpec.getUserDefined41();
                break;
            case 42:
                tempData = mapSpec.getUserDefined42();
                break;
            case 43:
                tempData = mapSpec.getUserDefined43();
                break;
            case 44:
                tempData = mapSpec.getUserDefined44();
                break;
            case 45:
                tempData = mapSpec.getUserDefined45();
                break;
            case 46:
                tempData = mapSpec.getUserDefined46();
                break;
            case 47:
                tempData = mapSpec.getUserDefined47();
                break;
            case 48:
                tempData = mapSpec.getUserDefined48();
                break;
            case 49:
                tempData = mapSpec.getUserDefined49();
                break;
            case 50:
                tempData = mapSpec.getUserDefined50();
                break;
            // A number outside 1 to 50 reads no field, and the method returns the initial "".
            // Post_Syncup_Userdefined rejects such numbers before it calls this method.
            default:
                break;
        }
        // Holds "" unless a case matched, in which case it holds the getter's value as read.
        return tempData;
    }
}
