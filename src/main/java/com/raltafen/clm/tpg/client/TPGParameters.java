/*
 * Holds the keys under which each service's URL prefix is read from the caller's parameter map.
 */
package com.raltafen.clm.tpg.client;

import com.raltafen.clm.cnam.core.CNAMParameters;

public class TPGParameters extends CNAMParameters {

    public static final String TPG_SERVER_URL = "tpg.client.prefixUrl";

    public static final String IDB_SERVER_URL = "idb.client.prefixUrl";

    public static final String CLC_SERVER_URL = "clc.client.prefixUrl";

    public static final String ABO_SERVER_URL = "abo.client.prefixUrl";

    public static final String CNV_SERVER_URL = "cnv.client.prefixUrl";

}
