/*
 * Captures the phone's telephony state and the serving cell of each radio technology at one
 * moment, and flattens it into database columns named after the CellField constants. The
 * constructor reads TelephonyManager state, system settings and the legacy CellLocation.
 * updateCellInfo then fills per-technology fields from a CellInfo list and sets the registered
 * flags. getValue maps each CellField to one field, returning null for cell values whose
 * registered or located flag is unset, and both toContentValues methods pass every CellField
 * through getValue. Call order is construction, then optionally updateCellInfo, then
 * toContentValues; updateCellInfo relies on the TelephonyManager saved by the constructor.
 */
package com.raltatia.datacollection.measurements.cellinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.raltatia.datacollection.AppContext;
import com.raltatia.datacollection.fields.ColumnDef;
import com.raltatia.datacollection.fields.DbUtils;
import com.raltatia.datacollection.fields.NetworkGenerations;
import com.raltatia.datacollection.fields.TelephonyHolderHost;
import com.raltatia.datacollection.measurements.MeasurementTypes.ColumnSuffix;
import com.raltatia.datacollection.measurements.results.ContentValuesProvider;
import com.raltatia.datacollection.measurements.results.ContentValuesSource;
import com.raltatia.datacollection.permissions.Permissions;
import com.raltatia.datacollection.schedules.ScheduleConstraints;

import java.util.List;

/**
 * Instances are mutable and written only by the constructor, updateCellInfo and addWcdmaCell.
 * Outside code reads them through getValue, the two toContentValues methods and the public
 * networkType, networkName and simOperatorName fields.
 */
public class CellInfoSnapshot implements ContentValuesSource, ContentValuesProvider {

    /**
     * Each constant's name becomes the column name, its first argument is returned by getCode and
     * its second by getTargetClass. toContentValues writes the columns in declaration order, and
     * every constant needs a case in getValue or it is stored as null.
     */
    public enum CellField implements ColumnDef {
        CI_POPULATED(3000000, Boolean.class),

        CDMA_LAT(3000000, Integer.class),
        CDMA_LNG(3000000, Integer.class),
        CDMA_NET_ID(3000000, Integer.class),
        CDMA_SYS_ID(3000000, Integer.class),
        CDMA_BSID(3000000, Integer.class),

        CS_CDMA_ASU(3000000, Integer.class),
        CS_CDMA_DBM(3000000, Integer.class),
        CS_CDMA_ECIO(3000000, Integer.class),
        CS_CDMA_LEVEL(3000000, Integer.class),
        CS_EVDO_DBM(3000000, Integer.class),
        CS_EVDO_ECIO(3000000, Integer.class),
        CS_EVDO_LEVEL(3000000, Integer.class),
        CS_EVDO_SNR(3000000, Integer.class),

        GSM_CID(3000000, Integer.class),
        GSM_LAC(3000000, Integer.class),
        GSM_MCC(3000000, Integer.class),
        GSM_MNC(3000000, Integer.class),
        GSM_ARFCN(3016000, Integer.class),
        GSM_BSIC(3016000, Integer.class),
        CS_GSM_ASU(3000000, Integer.class),
        CS_GSM_DBM(3000000, Integer.class),
        CS_GSM_LEVEL(3000000, Integer.class),

        LTE_CI(3000000, Integer.class),
        LTE_MCC(3000000, Integer.class),
        LTE_MNC(3000000, Integer.class),
        LTE_PCI(3000000, Integer.class),
        LTE_TAC(3000000, Integer.class),
        LTE_EARFCN(3016000, Integer.class),
        LTE_CI_CONNECTION_STATUS(3038000, Integer.class),
        CS_LTE_ASU(3000000, Integer.class),
        CS_LTE_DBM(3000000, Integer.class),
        CS_LTE_RSRQ(3038000, Integer.class),
        CS_LTE_RSSNR(3038000, Integer.class),
        CS_LTE_LEVEL(3000000, Integer.class),
        CS_LTE_TIMING_ADVANCE(3000000, Integer.class),

        WCDMA_CID(3000000, Integer.class),
        WCDMA_LAC(3000000, Integer.class),
        WCDMA_MCC(3000000, Integer.class),
        WCDMA_MNC(3000000, Integer.class),
        WCDMA_PSC(3000000, Integer.class),
        WCDMA_UARFCN(3016000, Integer.class),
        CS_WCDMA_ASU(3000000, Integer.class),
        CS_WCDMA_DBM(3000000, Integer.class),
        CS_WCDMA_LEVEL(3000000, Integer.class),


        NETWORK_TYPE_INT(3000000, Integer.class),
        NETWORK_TYPE(3000000, String.class),
        CALL_STATE(3000000, Integer.class),
        DATA_ENABLED(4038, Boolean.class),
        DATA_STATE(3000000, Integer.class),
        DATA_ACTIVITY(3000000, Integer.class),
        IS_NETWORK_ROAMING(3000000, Integer.class),
        NETWORK_ID(3000000, String.class),
        NETWORK_ID_SIM(3000000, String.class),
        NETWORK_NAME(3000000, String.class),
        NETWORK_NAME_SIM(3000000, String.class),

        PREFERRED_NETWORK_MODE(3012000, Integer.class),
        VOICE_NETWORK_TYPE_INT(3014000, Integer.class),

        /**
         * Holds the text of the JSON array that describeCells builds from the whole cell list
         * passed to updateCellInfo.
         */
        CELLS_INFO(3039000, String.class),
        SIM_CARRIER_ID(3041000, Integer.class);

        final Class valueType;
        final int minVersion;

        @Override
        public final String getName() {
            return name();
        }

        @Override
        public final Class getTargetClass() {
            return this.valueType;
        }

        @Override
        public final int getCode() {
            return this.minVersion;
        }

        CellField(int minVersion, Class valueType){
            this.minVersion = minVersion;
            this.valueType = valueType;
        }
    }

    /**
     * With a null telephonyManager only the settings block runs, so the telephony fields keep
     * their initial values (ints at 0, strings null, voiceNetworkType 0, simCarrierId -1).
     * cellLocation also stays null, so no located flag can be set.
     */
    @SuppressLint("MissingPermission")
    public CellInfoSnapshot(TelephonyManager telephonyManager){
        Permissions permissions = Permissions.Holder.getInstance();

        if(telephonyManager != null){ // We have telephonyManager, so we can get the cell data
            this.telephonyManager = telephonyManager;

            // Without location permission, or when the call throws SecurityException, cellLocation
            // stays null, so neither cdmaLocated nor gsmLocated is set below and the CDMA location
            // and GSM cid/lac columns are null.
            if (permissions.hasLocationPermission()) {
                try {
                    cellLocation = telephonyManager.getCellLocation();
                } catch (SecurityException e) {
                }
            }

            this.networkType = telephonyManager.getNetworkType();

            // voiceNetworkType keeps its initial 0 when READ_PHONE_STATE is not granted or the API
            // level is below 24 (N). A 0 in that column can therefore mean either an unknown
            // network type or a value that was never read.
            if ((permissions.isGranted(Manifest.permission.READ_PHONE_STATE)) &&
                    (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)) {
                this.voiceNetworkType = this.telephonyManager.getVoiceNetworkType();
            }

            this.callState = telephonyManager.getCallState();
            this.isNetworkRoaming = telephonyManager.isNetworkRoaming();
            this.dataState = telephonyManager.getDataState();

            {
                this.dataActivity = telephonyManager.getDataActivity();
                this.networkOperator = telephonyManager.getNetworkOperator();
                this.simOperator = telephonyManager.getSimOperator();
            }

            networkName = telephonyManager.getNetworkOperatorName();
            simOperatorName = telephonyManager.getSimOperatorName();
            // Below API 28 (P) simCarrierId keeps its initial -1.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                simCarrierId = telephonyManager.getSimCarrierId();
            }
        }

        {
            // Reads the preferred network mode from Settings.Secure first and falls back to
            // Settings.Global, which exists from API 17 (JELLY_BEAN_MR1). If neither holds the
            // key, the field stays null and PREFERRED_NETWORK_MODE is written as null. This block
            // runs even when telephonyManager is null.
            try {
                this.preferredNetworkMode =
                        Settings.Secure.getInt(
                                AppContext.context.getContentResolver(),
                                "preferred_network_mode");
            } catch (Settings.SettingNotFoundException e) {
                preferredNetworkMode = null;
            }
            if (preferredNetworkMode == null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    this.preferredNetworkMode =
                            Settings.Global.getInt(
                                    AppContext.context.getContentResolver(),
                                    "preferred_network_mode");
                } catch (Settings.SettingNotFoundException e) {
                    preferredNetworkMode = null;
                }
            }
            // Below API 21 dataEnabled stays null; otherwise a missing mobile_data setting counts
            // as 0, so only a stored 1 yields true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.dataEnabled =
                        Settings.Global.getInt(AppContext.context.getContentResolver(),
                                "mobile_data", 0) == 1;
            }
        }

        // The legacy location sets at most one located flag. updateCellInfo may later overwrite
        // the same CDMA or GSM fields from a registered CellInfo without touching these flags.
        if(cellLocation instanceof CdmaCellLocation){
            this.cdmaLocated = true;

            CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;

            this.cdmaBaseStationId = cdmaLocation.getBaseStationId();
            this.cdmaLatitude = cdmaLocation.getBaseStationLatitude();
            this.cdmaLongitude = cdmaLocation.getBaseStationLongitude();
            this.cdmaNetworkId = cdmaLocation.getNetworkId();
            this.cdmaSystemId = cdmaLocation.getSystemId();
        }
        else if(cellLocation instanceof GsmCellLocation){
            this.gsmLocated = true;

            GsmCellLocation gsmLocation = (GsmCellLocation)cellLocation;

            this.gsmCid = gsmLocation.getCid();
            this.gsmLac = gsmLocation.getLac();
        }


    }

    /**
     * Stores a description of all given cells and reads the registered ones.
     * Each CellInfo has type:
     *   CellInfoGsm
     *   CellInfoCdma
     *   CellInfoLte
     *   CellInfoWcdma
     *
     *   In each of them we can recognize CellIdentity and CellSignalStrength
     *   which represent data about connected cell.
     *
     *   Not registered cells are not taken into account.
     *   GSM, LTE and WCDMA cells whose MCC/MNC differ from the active subscription are ignored.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void updateCellInfo(List<CellInfo> cellInfoList) {
        // cellsInfo describes every cell in the list, including unregistered cells and those
        // dropped below by the MCC/MNC check.
        this.cellsInfo = describeCells(cellInfoList);

        // -1 marks that no subscription is known. Below API 24, or when getSubscriptionInfo
        // returns null, both stay -1 and isMismatchedCell lets every cell through.
        int phoneMcc = -1;
        int phoneMnc = -1;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            SubscriptionInfo subInfo =
                    TelephonyHolderHost.InstanceHolder.provider.getSubscriptionInfo
                            (telephonyManager);
            if (subInfo != null) {
                phoneMcc = subInfo.getMcc();
                phoneMnc = subInfo.getMnc();
            }
        }

        // cellsPopulated is set on the first element, so CI_POPULATED is false only when the list
        // is empty or updateCellInfo was never called.
        for (CellInfo cellInfo : cellInfoList) {
            this.cellsPopulated = true;

            // A mismatched cell is skipped before lteRegistered is set. If every registered LTE
            // cell belongs to another operator, all LTE columns stay null.
            if(cellInfo instanceof CellInfoLte && cellInfo.isRegistered()){
                final CellInfoLte cellInfoLte = ((CellInfoLte) cellInfo);
                CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
                if (isMismatchedCell(phoneMcc, phoneMnc,
                        cellIdentityLte.getMcc(), cellIdentityLte.getMnc())) {
                    //Ignoring this cell - wrong networkId
                    continue;
                }
                // We priorize registered (connected) cells (in 2 scenarios)
                // 1. API < 24 -> we take first cell
                // 2. API >= 24 -> we take again (update data) even if we already have some
                //    registered cell
                if (this.lteRegistered && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    continue;
                }
                this.lteRegistered = true;

                this.lteCi = cellIdentityLte.getCi();
                this.ltePci = cellIdentityLte.getPci();
                this.lteTac = cellIdentityLte.getTac();
                this.lteMnc = cellIdentityLte.getMnc();
                this.lteMcc = cellIdentityLte.getMcc();
                // lteEarfcn, lteRsrq/lteRssnr and lteConnectionStatus stay null below API 24, 26
                // and 28 respectively. getValue returns these Integer fields directly, so those
                // nulls reach the columns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.lteEarfcn = cellIdentityLte.getEarfcn();
                }

                CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                this.lteAsu = signalStrengthLte.getAsuLevel();
                this.lteDbm = signalStrengthLte.getDbm();
                this.lteLevel = signalStrengthLte.getLevel();
                this.lteTimingAdvance = signalStrengthLte.getTimingAdvance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.lteRsrq = signalStrengthLte.getRsrq();
                    this.lteRssnr = signalStrengthLte.getRssnr();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.lteConnectionStatus = cellInfo.getCellConnectionStatus();
                }
            }
            else if(cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()){
                // We priorize registered (connected) cells (in 2 scenarios)
                // 1. API < 24 -> we take first cell, so if we already have it, we exit.
                // 2. API >= 24 -> we take again (update data) even if we already have some registered cell
                if (this.cdmaRegistered && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    continue;
                }
                this.cdmaRegistered = true;

                CellInfoCdma cdmaInfo = ((CellInfoCdma) cellInfo);

                CellIdentityCdma cellIdentityCdma = cdmaInfo.getCellIdentity();
                this.cdmaBaseStationId = cellIdentityCdma.getBasestationId();
                this.cdmaSystemId = cellIdentityCdma.getSystemId();
                this.cdmaNetworkId = cellIdentityCdma.getNetworkId();
                this.cdmaLatitude = cellIdentityCdma.getLatitude();
                this.cdmaLongitude = cellIdentityCdma.getLongitude();

                CellSignalStrengthCdma signalStrengthCdma = cdmaInfo.getCellSignalStrength();
                this.cdmaAsu = signalStrengthCdma.getAsuLevel();
                this.cdmaDbm = signalStrengthCdma.getCdmaDbm();
                this.cdmaEcio = signalStrengthCdma.getCdmaEcio();
                this.cdmaLevel = signalStrengthCdma.getCdmaLevel();

                this.evdoDbm = signalStrengthCdma.getEvdoDbm();
                this.evdoEcio = signalStrengthCdma.getEvdoEcio();
                this.evdoLevel = signalStrengthCdma.getEvdoLevel();
                this.evdoSnr = signalStrengthCdma.getEvdoSnr();
            }
            else if(cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()){
                final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                final CellIdentityGsm cellIdentityGsm = cellInfoGsm.getCellIdentity();
                if (isMismatchedCell(phoneMcc, phoneMnc,
                        cellIdentityGsm.getMcc(), cellIdentityGsm.getMnc())) {
                    //Ignoring this cell - wrong networkId
                    continue;
                }
                // We priorize registered (connected) cells (in 2 scenarios)
                // 1. API < 24 -> we take first cell
                // 2. API >= 24 -> we take again (update data) even if we already have some
                //    registered cell
                if (this.gsmRegistered && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    continue;
                }
                this.gsmRegistered = true;

                this.gsmCid = cellIdentityGsm.getCid();
                this.gsmLac = cellIdentityGsm.getLac();
                this.gsmMcc = cellIdentityGsm.getMcc();
                this.gsmMnc = cellIdentityGsm.getMnc();
                // gsmArfcn and gsmBsic stay null below API 24.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.gsmArfcn = cellIdentityGsm.getArfcn(); //api 24
                    this.gsmBsic = cellIdentityGsm.getBsic(); //api 24
                }

                final CellSignalStrengthGsm signalStrengthGsm =
                        cellInfoGsm.getCellSignalStrength();
                this.gsmAsu = signalStrengthGsm.getAsuLevel();
                this.gsmDbm = signalStrengthGsm.getDbm();
                this.gsmLevel = signalStrengthGsm.getLevel();
            }
            else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (cellInfo instanceof CellInfoWcdma && cellInfo.isRegistered()) {
                    addWcdmaCell((CellInfoWcdma) cellInfo, phoneMcc, phoneMnc);
                }
            }
        }
    }

    /**
     * Handles one registered WCDMA cell under the same rules as the GSM branch, returning where
     * the loop would continue. A cell from another operator is dropped before wcdmaRegistered is
     * set, and below API 24 only the first accepted cell is kept.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void addWcdmaCell(CellInfoWcdma cellInfo, int phoneMcc, int phoneMnc)
    {
        final CellIdentityWcdma cellIdentityWcdma = cellInfo.getCellIdentity();
        if (isMismatchedCell(phoneMcc, phoneMnc,
                cellIdentityWcdma.getMcc(), cellIdentityWcdma.getMnc())) {
            //Ignoring this cell - wrong networkId
            return;
        }
        // We priorize registered (connected) cells (in 2 scenarios)
        // 1. API < 24 -> we take first cell
        // 2. API >= 24 -> we take again (update data) even if we already have some
        //    registered cell
        if (this.wcdmaRegistered && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        this.wcdmaRegistered = true;
        this.wcdmaCid = cellIdentityWcdma.getCid();
        this.wcdmaLac = cellIdentityWcdma.getLac();
        this.wcdmaMcc = cellIdentityWcdma.getMcc();
        this.wcdmaMnc = cellIdentityWcdma.getMnc();
        this.wcdmaPsc = cellIdentityWcdma.getPsc();
        // wcdmaUarfcn stays null below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.wcdmaUarfcn =
                    cellIdentityWcdma.getUarfcn();
        }

        CellSignalStrengthWcdma signalStrengthWcdma = cellInfo.getCellSignalStrength();
        this.wcdmaAsu = signalStrengthWcdma.getAsuLevel();
        this.wcdmaDbm = signalStrengthWcdma.getDbm();
        this.wcdmaLevel = signalStrengthWcdma.getLevel();
    }

    /**
     * Writes one entry per CellField into the caller's ContentValues and returns that same object.
     * Null values are handed to DbUtils.putValue like any other value.
     */
    @Override
    public final ContentValues toContentValues(ContentValues values){

        for(CellField col : CellField.values()){
            DbUtils.putValue(values, col.getName(), getValue(col));
        }

        return values;
    }

    /**
     * Same as the other overload, but each key gets columnSuffix.suffix appended, so LTE_CI
     * becomes LTE_CI followed by the suffix text.
     */
    @Override
    public final ContentValues toContentValues(ContentValues values,
                                               ColumnSuffix columnSuffix){

        for(CellField col : CellField.values()){
            DbUtils.putValue(values, col.getName() + columnSuffix.suffix, getValue(col));
        }

        return values;
    }

    /**
     * Returns ScheduleConstraints.EMPTY, so a snapshot adds no scheduling constraints.
     */
    @Override
    public final ScheduleConstraints getScheduleConstraints() {
        return ScheduleConstraints.EMPTY;
    }

    /**
     * Passes its arguments and the complete CellField set to DbUtils.alterTableStatements and
     * returns that result unchanged.
     */
    public static List<String> buildCellKeys(int phoneNetworkCi, int phoneNetworkMcc,
                                             String operatorName, int limit) {
        return DbUtils.alterTableStatements(phoneNetworkCi, phoneNetworkMcc, operatorName,
                CellField.values(), limit);
    }

    /**
     * Returns DbUtils.columnDefinitions for the complete CellField set and the given int.
     */
    public static String getNetworkTypeName(int networkType) {
        return DbUtils.columnDefinitions(CellField.values(), networkType);
    }

    /**
     * Set only when the constructor receives a non-null manager; updateCellInfo passes it to
     * getSubscriptionInfo on API 24 and up.
     */
    private TelephonyManager telephonyManager;

    /**
     * Converts the whole list to JSON through CellInfoJsonArray and returns the array's string
     * form, which getValue reports as CELLS_INFO.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static String describeCells(List<CellInfo> cellInfoList) {
        CellInfoJsonArray cells = new CellInfoJsonArray(cellInfoList);
        return cells.cellInfoArray.toString();
    }

    /**
     * The four registered flags are set by updateCellInfo and addWcdmaCell, and the two located
     * flags only by the constructor. getValue uses them to choose between a field and null, since
     * the int fields default to 0 and could not otherwise be told apart from a real reading.
     */
    private boolean cdmaRegistered;
    private boolean gsmRegistered;
    private boolean wcdmaRegistered;
    private boolean lteRegistered;
    private boolean gsmLocated;
    private boolean cdmaLocated;
    private boolean cellsPopulated;

    public int networkType;
    private int callState;
    private int dataState;
    private int dataActivity;
    private boolean isNetworkRoaming;
    private String networkOperator;
    private String simOperator;
    public String networkName;
    public String simOperatorName;
    /**
     * Starts at 0 rather than null and is only assigned an int, so VOICE_NETWORK_TYPE_INT is never
     * null.
     */
    private Integer voiceNetworkType = 0;
    private Integer preferredNetworkMode;
    private Boolean dataEnabled;
    /**
     * Stays -1 when the carrier id was not read, either below API 28 or without a
     * telephonyManager.
     */
    private int simCarrierId = -1;

    private CellLocation cellLocation = null;

    private int cdmaBaseStationId;
    private int cdmaLatitude;
    private int cdmaLongitude;
    private int cdmaNetworkId;
    private int cdmaSystemId;

    private int cdmaAsu;
    private int cdmaDbm;
    private int cdmaEcio;
    private int cdmaLevel;

    private int evdoDbm;
    private int evdoEcio;
    private int evdoLevel;
    private int evdoSnr;

    private int gsmCid;
    private int gsmLac;

    private int gsmMcc;
    private int gsmMnc;
    /**
     * These Integer fields, like the nullable LTE and WCDMA ones below, stay null unless the API
     * level allowed reading them from an accepted registered cell.
     */
    private Integer gsmArfcn;
    private Integer gsmBsic;

    private int gsmAsu;
    private int gsmDbm;
    private int gsmLevel;


    private int lteCi;
    private int ltePci;
    private int lteTac;
    private int lteMnc;
    private int lteMcc;
    private Integer lteEarfcn;  // Added in API level 24
    private Integer lteConnectionStatus;


    private int lteAsu;
    private int lteDbm;
    private int lteLevel;
    private int lteTimingAdvance;
    private Integer lteRsrq;
    private Integer lteRssnr;

    private int wcdmaCid;
    private int wcdmaLac;
    private int wcdmaMcc;
    private int wcdmaMnc;
    private int wcdmaPsc;
    private Integer wcdmaUarfcn;

    private int wcdmaAsu;
    private int wcdmaDbm;
    private int wcdmaLevel;

    /**
     * Keeps its initial value until updateCellInfo replaces it with the JSON array text.
     */
    private String cellsInfo = "";

    /**
     * The column must be a CellField: any other ColumnDef makes the cast throw ClassCastException,
     * and a null column throws NullPointerException at the switch. int fields are autoboxed, so
     * callers receive Integer, Boolean or String objects, or null.
     */
    public final Object getValue(ColumnDef column){
        switch((CellField)column){
            case CS_CDMA_ASU:          return (this.cdmaRegistered) ? this.cdmaAsu : null;
            case CS_CDMA_DBM:          return (this.cdmaRegistered) ? this.cdmaDbm : null;
            case CS_CDMA_ECIO:         return (this.cdmaRegistered) ? this.cdmaEcio : null;
            case CS_CDMA_LEVEL:        return (this.cdmaRegistered) ? this.cdmaLevel : null;
            case CS_EVDO_DBM:             return (this.cdmaRegistered) ? this.evdoDbm : null;
            case CS_EVDO_ECIO:            return (this.cdmaRegistered) ? this.evdoEcio : null;
            case CS_EVDO_LEVEL:           return (this.cdmaRegistered) ? this.evdoLevel : null;
            case CS_EVDO_SNR:             return (this.cdmaRegistered) ? this.evdoSnr : null;

            // The CDMA location columns depend only on cdmaLocated, which the constructor sets
            // from a CdmaCellLocation. A registered CDMA cell found by updateCellInfo refreshes
            // these values but cannot make them appear.
            case CDMA_BSID:             return (this.cdmaLocated) ? this.cdmaBaseStationId : null;
            case CDMA_LAT:            return (this.cdmaLocated) ? this.cdmaLatitude : null;
            case CDMA_LNG:               return (this.cdmaLocated) ? this.cdmaLongitude : null;
            case CDMA_NET_ID:      return (this.cdmaLocated) ? this.cdmaNetworkId : null;
            case CDMA_SYS_ID:       return (this.cdmaLocated) ? this.cdmaSystemId : null;

            // GSM_CID and GSM_LAC depend on gsmLocated from the constructor, while GSM_MCC and
            // GSM_MNC depend on gsmRegistered from updateCellInfo. One row can therefore hold a
            // cell id without an MCC/MNC, or the reverse.
            case GSM_CID:           return (this.gsmLocated) ? this.gsmCid : null;
            case GSM_LAC:           return (this.gsmLocated) ? this.gsmLac : null;
            case GSM_MCC:           return (this.gsmRegistered) ? this.gsmMcc : null;
            case GSM_MNC:            return (this.gsmRegistered) ? this.gsmMnc : null;
            // Not gated by gsmRegistered: null until a registered GSM cell is read on API 24 or
            // higher.
            case GSM_ARFCN:            return this.gsmArfcn;
            case GSM_BSIC:              return this.gsmBsic;

            case CS_GSM_ASU:        return (this.gsmRegistered) ? this.gsmAsu : null;
            case CS_GSM_DBM:        return (this.gsmRegistered) ? this.gsmDbm : null;
            case CS_GSM_LEVEL:      return (this.gsmRegistered) ? this.gsmLevel : null;

            case LTE_CI:           return (this.lteRegistered) ? this.lteCi : null;
            case LTE_PCI:           return (this.lteRegistered) ? this.ltePci : null;
            case LTE_TAC:           return (this.lteRegistered) ? this.lteTac : null;
            case LTE_MCC:           return (this.lteRegistered) ? this.lteMcc : null;
            case LTE_MNC:           return (this.lteRegistered) ? this.lteMnc : null;
            case LTE_EARFCN:            return this.lteEarfcn;
            case LTE_CI_CONNECTION_STATUS:
                                    return this.lteConnectionStatus;
            case CS_LTE_ASU:           return (this.lteRegistered) ? this.lteAsu : null;
            case CS_LTE_RSRQ:
                                    return this.lteRsrq;
            case CS_LTE_RSSNR:
                                    return this.lteRssnr;
            case CS_LTE_DBM:           return (this.lteRegistered) ? this.lteDbm : null;
            case CS_LTE_LEVEL:         return (this.lteRegistered) ? this.lteLevel : null;
            case CS_LTE_TIMING_ADVANCE:
                                        return (this.lteRegistered) ? this.lteTimingAdvance : null;

            case WCDMA_CID:        return (this.wcdmaRegistered) ? this.wcdmaCid : null;
            case WCDMA_LAC:        return (this.wcdmaRegistered) ? this.wcdmaLac : null;
            case WCDMA_MCC:        return (this.wcdmaRegistered) ? this.wcdmaMcc : null;
            case WCDMA_MNC:        return (this.wcdmaRegistered) ? this.wcdmaMnc : null;
            case WCDMA_PSC:        return (this.wcdmaRegistered) ? this.wcdmaPsc : null;
            case WCDMA_UARFCN:      return this.wcdmaUarfcn;
            case CS_WCDMA_ASU:     return (this.wcdmaRegistered) ? this.wcdmaAsu : null;
            case CS_WCDMA_DBM:     return (this.wcdmaRegistered) ? this.wcdmaDbm : null;
            case CS_WCDMA_LEVEL:   return (this.wcdmaRegistered) ? this.wcdmaLevel : null;


            case NETWORK_TYPE_INT:   return this.networkType;
            // NETWORK_TYPE holds the name that NetworkGenerations.nameOf gives for the same int
            // stored in NETWORK_TYPE_INT.
            case NETWORK_TYPE:   return NetworkGenerations.nameOf(this.networkType);
            case CALL_STATE:   return this.callState;
            case DATA_ENABLED:  return this.dataEnabled;
            case DATA_STATE:   return this.dataState;
            case DATA_ACTIVITY:   return this.dataActivity;
            case IS_NETWORK_ROAMING:   return this.isNetworkRoaming;
            case NETWORK_ID:   return this.networkOperator;
            case NETWORK_ID_SIM:   return this.simOperator;
            case NETWORK_NAME:   return this.networkName;
            case NETWORK_NAME_SIM:   return this.simOperatorName;
            case PREFERRED_NETWORK_MODE: return this.preferredNetworkMode;
            case VOICE_NETWORK_TYPE_INT:   return this.voiceNetworkType;
            case SIM_CARRIER_ID: return this.simCarrierId;
            case CI_POPULATED:      return this.cellsPopulated;
            case CELLS_INFO:        return this.cellsInfo;
        }
        // Reached only by a CellField constant without a case above, so a constant added to the
        // enum is written as null until it gets a case.
        return null;
    }

    /**
     * Returns true only when a subscription is known and the cell's MCC or MNC differs from it.
     * For example, phone 310/260 with cell 310/410 gives true, while phone -1/-1 gives false for
     * any cell, so nothing is filtered.
     */
    private static boolean isMismatchedCell(int phoneMcc, int phoneMnc, int cellMcc, int cellMnc) {
        boolean isActiveSubscription = phoneMcc != -1 && phoneMnc != -1;
        return isActiveSubscription && (phoneMcc != cellMcc || phoneMnc != cellMnc);
    }
}
