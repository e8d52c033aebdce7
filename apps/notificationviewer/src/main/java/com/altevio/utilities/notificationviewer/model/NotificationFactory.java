package com.altevio.utilities.notificationviewer.model;

import com.altevio.utilities.notificationviewer.AppHelper;
import com.altevio.utilities.notificationviewer.utils.MessageCatalog;

import java.util.Date;
import java.util.zip.CRC32;

/**
 * Singleton that turns one parsed log record into a Notification; fields 0 to 2 are required and
 * later fields depend on the ID in field 1.
 */
public class NotificationFactory {
    public static NotificationFactory INSTANCE = new NotificationFactory();
    /**
     * Looked up once when the class loads; shown in place of any trailing field a record lacks.
     */
    private static String MISSING_STR = MessageCatalog.getMsg("MissingLogEntryData");
    
    /**
     * Used when a record carries no OEM data, and also as the fallback when the OEM or application
     * field is missing or not numeric.
     */
    private static final int UNKNOWN_OEM_ID = -1;
    private static final int UNKNOWN_APP_ID = -1;
    
    private NotificationFactory() {
    }
    
    /**
     * Returns null when fields 0 to 2 are missing or not numeric, and readers then drop the
     * record. The UID is taken from the raw fields before any parsing, so identical records get
     * identical UIDs.
     */
    public Notification createNotification(String[] fields) {
        long uid = computeUID(fields);
        Notification n = null;
        try {
            // Field 0 is in seconds and is multiplied as a long into milliseconds, e.g.
            // "1700000000" becomes 1700000000000. Any Throwable, including too few fields, yields
            // null.
            n = new Notification(new Date(Long.parseLong(fields[0]) * 1000), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
        } catch (Throwable e) {
            return null;
        }
        // The key is built from the raw text of field 1, e.g. "100.Caption". The generic caption
        // is used when the lookup returns null.
        String caption = MessageCatalog.getMsg(fields[1] + ".Caption");
        if (caption == null)
            caption = MessageCatalog.getMsg("UnknownID.Caption");
        n.setCaption(caption);    
            
        // The ID decides which trailing fields a record has. IDs not listed get the generic text
        // and no field beyond 1 is read.
        switch (n.getId()) {
            case 100:
                populateGracePeriodNotificationLocal(n, fields);
                break;
            case 101:
                populateGracePeriodNotificationRemote(n, fields);
                break;
                
            case 102:
                populateDisabledNotification(n, fields);
                break;
                
            case 103:
                populateActiveNotification(n, fields);
                break;
                
            case 105:
            case 106:
            case 107:
            case 108:
            case 110:
            case 111:
                populateCapacityUseNotification(n, fields);
                break;
                
            case 109:
            case 112:
                populateCapacityChangedNotification(n, fields);
                break;
                
            default:
                populateUnexpectedNotification(n, fields);
                break;
        }
        
        n.setUID(uid);
        
        return n;
    }

    /**
     * Fills in a notification whose ID is not recognised (MessageCatalog key: UnknownID).
     */
    private void populateUnexpectedNotification(Notification n, String[] fields) {
        n.setDescription(MessageCatalog.getMsg("UnknownID.Description"));
        n.setDetails(MessageCatalog.getMsg("UnknownID.Details", fields[1])); // pass the ID value so it can be included in the message
        n.setOEMInfo(AppHelper.getOEMInfo(UNKNOWN_OEM_ID, UNKNOWN_APP_ID));
    }
    
    /**
     * Fills in notification 100. Fields 3, 6 and 7 feed the messages, fields 4 and 5 identify the OEM and application.
     */
    private void populateGracePeriodNotificationLocal(Notification n, String[] fields) {
        // Short records do not fail. Absent text fields become MISSING_STR and absent ids become
        // -1.
        String  osName           = getValue   (fields, 3, MISSING_STR);
        int     oemId            = getIntValue(fields, 4, -1);
        int     appId            = getIntValue(fields, 5, -1);
        String  productId        = getValue   (fields, 6, MISSING_STR);
        String  expiredProductId = getValue   (fields, 7, MISSING_STR);
        
        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description", new Object[] { osName, productId }));
        n.setOEMInfo(AppHelper.getOEMInfo(oemId, appId));
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] { osName, productId, expiredProductId }));
    }

    /**
     * Fills in notification 101. Fields 3 and 6 feed the messages, fields 4 and 5 identify the OEM and application.
     */
    private void populateGracePeriodNotificationRemote(Notification n, String[] fields) {
        String  osName           = getValue   (fields, 3, MISSING_STR);
        int     oemId            = getIntValue(fields, 4, -1);
        int     appId            = getIntValue(fields, 5, -1);
        String  gracePeriodMsg   = getValue   (fields, 6, MISSING_STR);

        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description", new Object[] { osName, gracePeriodMsg }));
        n.setOEMInfo(AppHelper.getOEMInfo(oemId, appId));
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] { osName, gracePeriodMsg }));
    }
    
    /**
     * Fills in notification 102. Field 3 feeds the messages, fields 4 and 5 identify the OEM and application.
     */
    private void populateDisabledNotification(Notification n, String[] fields) {
        String  osName           = getValue   (fields, 3, MISSING_STR);
        int     oemId            = getIntValue(fields, 4, -1);
        int     appId            = getIntValue(fields, 5, -1);

        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description", new Object[] { osName }));
        n.setOEMInfo(AppHelper.getOEMInfo(oemId, appId));
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] { osName }));
    }
    
    /**
     * Fills in notification 103. Field 3 feeds the messages, fields 4 and 5 identify the OEM and application.
     */
    private void populateActiveNotification(Notification n, String[] fields) {
        String  osName           = getValue   (fields, 3, MISSING_STR);
        int     oemId            = getIntValue(fields, 4, -1);
        int     appId            = getIntValue(fields, 5, -1);

        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description", new Object[] { osName }));
        n.setOEMInfo(AppHelper.getOEMInfo(oemId, appId));
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] { osName }));
    }

    /**
     * Fills in notifications 105, 106, 107, 108, 110 and 111. Fields 3 to 5 feed the details message.
     */
    private void populateCapacityUseNotification(Notification n, String[] fields) {
        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description"));
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] {
            getValue(fields, 3, MISSING_STR),
            getValue(fields, 4, MISSING_STR),
            getValue(fields, 5, MISSING_STR) }));
    }
    
    /**
     * Fills in notifications 109 and 112. Fields 3 and 4 feed the details message.
     */
    private void populateCapacityChangedNotification(Notification n, String[] fields) {
        n.setDescription(MessageCatalog.getMsg(n.getId() + ".Description"));
      
        n.setDetails(MessageCatalog.getMsg(n.getId() + ".Details", new Object[] {
            getValue(fields, 3, MISSING_STR),
            getValue(fields, 4, MISSING_STR) }));
    }

    /**
     * CRC32 over every field's bytes in order, with the platform default charset. Any exception
     * leaves the value at 0.
     */
    private long computeUID(Object[] strings) {
        long crc = 0;
        try {
            CRC32 g = new CRC32();
            for (int i = 0; i < strings.length; i++) {
                g.update(strings[i].toString().getBytes());
            }
            crc = g.getValue();
        } catch (Exception e) {
        }
        return crc;
    }

    /**
     * Falls back only when the position lies past the end of the array; a present but empty field
     * is returned as is.
     */
    private String getValue(String[] fields, int fieldPos, String defaultVal) {
        if (fields.length > fieldPos)
            return fields[fieldPos];
        
        return defaultVal;
    }
    
    private int getIntValue(String[] fields, int fieldPos, int defaultVal) {
        // The default is turned into text and parsed back, so a missing field and an unparsable
        // one both end as defaultVal.
        return getIntValue(getValue(fields, fieldPos, Integer.toString(defaultVal)), defaultVal);
    }
    
    private int getIntValue(String val, int defaultVal) {
        int result = defaultVal;
        try {
            // Any failure, including null or "abc", leaves defaultVal.
            result = Integer.parseInt(val);
        } catch (Throwable e) {
        }
        return result;
    }
}
