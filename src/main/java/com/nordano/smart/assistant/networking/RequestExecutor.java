/*
 * Picks a bundled JSON file of queries from the operator's network code and loads it into a list
 * kept on one shared instance. Callers get the instance with getInstance, call
 * getQueriesForOperator with a request type, mcc and mnc, and then read getQueryList. The list is
 * replaced on each load and is null before the first load. getFilenameForProvider joins mcc and
 * mnc into one key and maps it to a file name, falling back to the default file for any key it
 * does not list. The request types also carry method names used when building request paths.
 */
package com.nordano.smart.assistant.networking;

import android.content.Context;

import com.nordano.smart.assistant.networking.json.JsonFromAssets;
import com.nordano.smart.assistant.networking.models.Query;
import com.nordano.smart.assistant.utils.DebugLog;

import java.util.ArrayList;

public class RequestExecutor {

    /**
     * Each type carries a method name. RequestTask.paramsToString compares GET_QUERY's name
     * against the url parameter, and TypeDetector picks the Gson result type from the type.
     */
    public static enum RequestType {
        GET_PROVIDER_LIST("oplist"), GET_QUERY("codes");
        private final String methodName;

        RequestType(String methodName) {
            this.methodName = methodName;
        }

        public String getMethodName() {
            return methodName;
        }
    }

    /**
     * Asset file names chosen by getFilenameForProvider: each listed key has its own file, and the
     * default file covers every other key.
     */
    private static final String queriesForVelcomFilename = "velcom.json";
    private static final String queriesForMtsByFilename = "mts_by.json";
    private static final String queriesForLifeByFilename = "life_by.json";
    private static final String queriesForVelcomPrivetFilename = "velcom_privet.json";
    private static final String queriesForMotivFilename = "motiv.json";
    private static final String queriesForNTKFilename = "ntk.json";
    private static final String queriesForAkosFilename = "akos.json";
    private static final String queriesForSmartsFilename = "smarts.json";
    private static final String queriesForSmartsYarFilename = "smarts_yargsm.json";
    private static final String queriesForMegafonFilename = "megafon.json";
    private static final String queriesForTele2Filename = "tele2.json";
    private static final String queriesForBeelineFilename = "beeline.json";
    private static final String queriesForMtsRuFilename = "mts_ru.json";
    private static final String queriesForBaikalWestComFilename = "baikal_west_com.json";
    private static final String queriesForNCCFilename = "ncc.json";
    private static final String queriesForETKFilename = "etk.json";
    private static final String queriesForKyivstarFilename = "kyivstar_ua.json";
    private static final String queriesForDefaultFilename = "default.json";
    private static final String queriesForMtsUaFilename = "mts_ua.json";
    private static final String queriesForBeelineUaFilename = "beeline_ua.json";
    private static final String queriesForLifeUaFilename = "life_ua.json";
    private static final String queriesForKzKarTelFilename = "kz_kar_tel.json";
    private static final String queriesForKzKcellFilename = "kz_kcell.json";
    private static final String queriesForKzTele2Filename = "kz_tele2.json";
    /**
     * Result of the latest load, shared by every caller of the single instance; null until
     * getQueriesForOperator first runs.
     */
    private ArrayList<Query> queryList;
    
    /**
     * Returns the field itself, not a copy, so a caller's changes are seen by others until the
     * next load replaces it.
     */
    public ArrayList<Query> getQueryList() {
        return queryList;
    }
    
    /**
     * The JVM initializes this holder, and so builds the single instance, only when getInstance
     * first reads singleton.
     */
    private static final class SingletonHolder {

        final static RequestExecutor singleton = new RequestExecutor();
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private RequestExecutor() {

    }

    public static RequestExecutor getInstance() {
        return SingletonHolder.singleton;
    }

    /**
     * Loads one operator's queries into queryList. The key is mcc followed by mnc as plain text,
     * so "250" and "01" give "25001". requestType is passed on to readJson unchanged.
     */
    public void getQueriesForOperator(Context context, RequestType requestType, String mcc, String mnc) {
        JsonFromAssets<Query> qJSON = new JsonFromAssets<Query>();        
        String queriesFilename = getFilenameForProvider(mcc + mnc);
        queryList = qJSON.readJson(requestType, context, queriesFilename);
    }
    
    /**
     * Compares the whole key for exact equality, in order, so one key is never matched by a
     * prefix. "25007" and "250070" choose different files, and a key such as "2500" falls to the
     * default. Every branch, the default included, logs one debug line naming it.
     */
    private String getFilenameForProvider(String mccMnc) {
        String filename;
        
        if (mccMnc.equals("25701")) {
            filename = RequestExecutor.queriesForVelcomFilename;
            DebugLog.i("RequestExecutor", "velcom");
        } else if (mccMnc.equals("25702")) {
            filename = RequestExecutor.queriesForMtsByFilename;
            DebugLog.i("RequestExecutor", "mts by");
        } else if (mccMnc.equals("25704")) {
            filename = RequestExecutor.queriesForLifeByFilename;
            DebugLog.i("RequestExecutor", "life by");
        } else if (mccMnc.equals("257012")) {
            filename = RequestExecutor.queriesForVelcomPrivetFilename;
            DebugLog.i("RequestExecutor", "velcom privet");
        } else if (mccMnc.equals("25001")) {
            filename = RequestExecutor.queriesForMtsRuFilename;
            DebugLog.i("RequestExecutor", "mts ru");
        } else if (mccMnc.equals("25002")) {
            filename = RequestExecutor.queriesForMegafonFilename;
            DebugLog.i("RequestExecutor", "megafon");
        } else if (mccMnc.equals("25020")) {
            filename = RequestExecutor.queriesForTele2Filename;
            DebugLog.i("RequestExecutor", "tele2");
        } else if (mccMnc.equals("25099")) {
            filename = RequestExecutor.queriesForBeelineFilename;
            DebugLog.i("RequestExecutor", "beeline");
        } else if (mccMnc.equals("25003")) {
            filename = RequestExecutor.queriesForNCCFilename;
            DebugLog.i("RequestExecutor", "NCC");
        } else if (mccMnc.equals("25005")) {
            filename = RequestExecutor.queriesForETKFilename;
            DebugLog.i("RequestExecutor", "ETK");
        } else if (mccMnc.equals("25012")) {
            filename = RequestExecutor.queriesForBaikalWestComFilename;
            DebugLog.i("RequestExecutor", "BaikalWestCom");
        } else if (mccMnc.equals("25007")) {
            filename = RequestExecutor.queriesForSmartsFilename;
            DebugLog.i("RequestExecutor", "Smarts");
        } else if (mccMnc.equals("250070")) {
            filename = RequestExecutor.queriesForSmartsYarFilename;
            DebugLog.i("RequestExecutor", "Smarts Yar GSM");
        } else if (mccMnc.equals("25035")) {
            filename = RequestExecutor.queriesForMotivFilename;
            DebugLog.i("RequestExecutor", "Motiv");
        } else if (mccMnc.equals("25016")) {
            filename = RequestExecutor.queriesForNTKFilename;
            DebugLog.i("RequestExecutor", "NTK");
        } else if (mccMnc.equals("250120")) {
            filename = RequestExecutor.queriesForAkosFilename;
            DebugLog.i("RequestExecutor", "Akos");
        } else if (mccMnc.equals("25503")) {
            filename = RequestExecutor.queriesForKyivstarFilename;
            DebugLog.i("RequestExecutor", "Kyivstar");
        } else if (mccMnc.equals("25501")) {
            filename = RequestExecutor.queriesForMtsUaFilename;
            DebugLog.i("RequestExecutor", "mts ua");
        } else if (mccMnc.equals("25502")) {
            filename = RequestExecutor.queriesForBeelineUaFilename;
            DebugLog.i("RequestExecutor", "beeline ua");
        } else if (mccMnc.equals("25506")) {
            filename = RequestExecutor.queriesForLifeUaFilename;
            DebugLog.i("RequestExecutor", "life ua");
        } else if (mccMnc.equals("40101")) {
            filename = queriesForKzKarTelFilename;
            DebugLog.i("RequestExecutor", "Kar-Tel");
        } else if (mccMnc.equals("40102")) {
            filename = queriesForKzKcellFilename;
            DebugLog.i("RequestExecutor", "Kcell");
        } else if (mccMnc.equals("40177")) {
            filename = queriesForKzTele2Filename;
            DebugLog.i("RequestExecutor", "Tele2 KZ");
        } else {
            filename = RequestExecutor.queriesForDefaultFilename;
            DebugLog.i("RequestExecutor", "else: default");
        }
        
        return filename;
    }
}
