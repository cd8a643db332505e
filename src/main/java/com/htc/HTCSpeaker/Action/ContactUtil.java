/*
 * Looks up contacts through the Android contacts provider of the given context. queryPhoneNumber
 * turns a list of display names into one OR'ed, parameter-bound selection and returns one
 * ContactEntry per phone row; the getPhoneNumber overloads and getNameWithPhoneNumber are built on
 * it. isContactInGroup and getContactGroup look for rows from starred contacts or group-membership
 * rows, and getContactGroup stops between rows once setInterrupt(true) has been called. The static
 * helpers map a phone type to a localized label, count contacts, and test a string against the
 * global phone number format.
 */
package com.htc.HTCSpeaker.Action;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.htc.HTCSpeaker.overlayui.Logger;
import com.htc.HTCSpeaker.overlayui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactUtil
{
    private static final String TAG = "ContactUtil";

    private Context mContext;
    /**
     * Read only by the getContactGroup loop and never reset by this class, so while it stays true
     * every getContactGroup call returns an empty map.
     */
    private boolean mbInterrupt = false;

    /**
     * One phone number with its provider type; queryPhoneNumber always passes a null label.
     */
    public class PhoneEntry
    {
        public int mType;
        public String mNumber, mLabel;

        public PhoneEntry(int type, String number, String label)
        {
            mType = type;
            mNumber = number;
            mLabel = label;
        }
    }

    /**
     * The constructor fills in defaults: empty family and given names, primary type mobile, and an
     * empty primary number. queryPhoneNumber sets only the id, name and one phone entry.
     */
    public class ContactEntry
    {
        public Long mId;
        public String mName, mFamilyName, mGivenName;
        public ArrayList<PhoneEntry> mPhoneNumberList;
        public int mPhonePrimaryType;
        public String mPhonePrimaryNumber;

        public ContactEntry(Long id, String name)
        {
            mId = id;
            mName = name;
            mFamilyName = "";
            mGivenName = "";
            mPhoneNumberList = new ArrayList<PhoneEntry>();
            mPhonePrimaryType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            mPhonePrimaryNumber = "";
        }

        /**
         * Empties the number list but keeps the entry object itself usable.
         */
        public void destroy()
        {
            if (mPhoneNumberList != null)
                mPhoneNumberList.clear();
        }
    }

    public ContactUtil(Context context)
    {
        mContext = context;
    }

    /**
     * Returns an empty list for null or empty input without querying. Each matching phone row
     * becomes its own ContactEntry, so a contact with two numbers yields two entries with the same
     * name. The entry id is the raw contact id from column 1, not the contact id.
     */
    private ArrayList<ContactEntry> queryPhoneNumber(ArrayList<String> names)
    {
        ArrayList<ContactEntry> contactList = new ArrayList<ContactEntry>();

        if ( null == names || names.size() == 0 )
        {
            Log.w(TAG, "queryPhoneNumber: invalid name list");
            return contactList;
        }

        Cursor cursor = null;
        // The column order here fixes the indexes 0 to 5 used by the cursor getters below.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
        };

        StringBuffer sb = new StringBuffer();
        String[] selectionArgs = new String[names.size()];
        sb.append("(");
        // For ["Ann","Bob"] this builds "(display_name=? OR display_name=?)" with the arguments
        // "Ann" and "Bob".
        for (int i = 0, size = names.size(); i < size; i++)
        {
            Logger.d(TAG, String.format("nameList.get(%d) = %s", i, names.get(i)));

            if (i > 0)
                sb.append(" OR ");

            sb.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?");

            // Bound as a query parameter, so no quote escaping is needed
            selectionArgs[i] = names.get(i);
        }
        sb.append(")");

        // Restricts the matches to phone data rows of visible contacts that have a phone number,
        // then ANDs in the name clause.
        String selectionClause = "("
                + ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AND ("
                + ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1 AND "
                + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1) AND ("
                + sb.toString() + ")";

        // The query runs outside the try, so a failure there propagates to the caller; failures
        // while reading rows are caught, and whatever was collected up to that point is returned.
        cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selectionClause, selectionArgs, null);

        try
        {
            if (cursor != null)
            {
                Log.d(TAG, "cursor count = " + cursor.getCount());

                // moveToFirst fails on an empty cursor, which leaves the list empty.
                if (cursor.moveToFirst() && cursor.isFirst())
                {
                    while (!cursor.isAfterLast())
                    {
                        Long id = cursor.getLong(0);
                        Long rawId = cursor.getLong(1);
                        int isPrimary = cursor.getInt(2);
                        String name = cursor.getString(3);
                        String numberStr = cursor.getString(4);
                        int type = cursor.getInt(5);

                        ContactEntry contactEntry = null;

                        Logger.d(TAG,
                                String.format("id = %d, raw_id = %d, is_primary = %d, display_name = %s, phone_number = %s, phone_type = %s",
                                id, rawId, isPrimary, name, numberStr, type));

                        contactEntry = new ContactEntry(rawId, name);
                        contactEntry.mPhoneNumberList.add(new PhoneEntry(type, numberStr, null));
                        contactList.add(contactEntry);

                        cursor.moveToNext();
                    }
                }
            }
            else
            {
                Log.e(TAG, "cursor is null");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        Log.d(TAG, "contactList size = " + contactList.size());

        return contactList;
    }

    public ArrayList<ContactEntry> getPhoneNumber(String name)
    {
        ArrayList<String> nameList = new ArrayList<String>();
        nameList.add(name);

        return queryPhoneNumber(nameList);
    }

    public ArrayList<ContactEntry> getPhoneNumber(ArrayList<String> nameList)
    {
        return queryPhoneNumber(nameList);
    }

    /**
     * Keeps the name of each returned entry that equals one of the requested names; List.indexOf
     * uses equals, so only exact matches are kept. A name appears once per phone row, so "Ann"
     * with two numbers gives ["Ann","Ann"].
     */
    public ArrayList<String> getNameWithPhoneNumber(ArrayList<String> nameList)
    {
        ArrayList<ContactEntry> outList = getPhoneNumber(nameList);
        ArrayList<String> result = new ArrayList<String>();

        for (int i = 0, count = outList.size(); i < count; i++)
        {
            String contactName = outList.get(i).mName;

            int index = nameList.indexOf(contactName);
            if (index >= 0)
            {
                result.add(contactName);
            }
        }

        return result;
    }
    
    /**
     * Home, mobile and work map to string resources; any other type, or a null context, gives an
     * empty string.
     */
    public static String getPhoneTypeName(final Context context, final int type) {
        
        String typeName = "";
        
        if (null == context) {
            return typeName;
        }
        
        Resources res = context.getResources();
        
        switch (type) {
            case Phone.TYPE_HOME:
                typeName = res.getString(R.string.phone_type_home);
                break;
                
            case Phone.TYPE_MOBILE:
                typeName = res.getString(R.string.phone_type_mobile);
                break;
                
            case Phone.TYPE_WORK:
                typeName = res.getString(R.string.phone_type_work);
                break;
                
            default:
                break;
        }
        
        return typeName;
    }

    /**
     * Counts every row in the Contacts table; a null cursor gives 0.
     */
    public static int getContactsNumber(Context context) {
        Cursor cursor=context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID}, null, null , null);
        
       
        int total=0;
        if(cursor!=null){
             total=cursor.getCount();
             cursor.close();
        }
        
        return total;
    }

    
    /**
     * Returns the result of PhoneNumberUtils.isGlobalPhoneNumber, so it tells whether the string
     * is a global phone number, not whether it is numeric in general.
     */
    public static boolean isNumeric(String str){
        boolean result;
        
        result = PhoneNumberUtils.isGlobalPhoneNumber(str);
        
        return result;
   }    
    
    /**
     * Returns false without querying when the name is null or empty.
     */
    public boolean isContactInGroup(String strContactName) {
        boolean bInGroup = false;
        
        if (strContactName == null || strContactName.isEmpty())
        {
            Log.w(TAG, "isContactInGroup fail: contactName is null");
            return bInGroup;
        }
        
        Cursor cursor = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {
            ContactsContract.Data._ID
        };
        // Matches the named contact's rows when the contact is starred, or the named contact's
        // group-membership rows.
        String selection
            = "(" + ContactsContract.Contacts.STARRED + " = 1 AND " + ContactsContract.Contacts.DISPLAY_NAME + " = ?) OR "
                + "(" + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Contacts.DISPLAY_NAME + " = ? )";

        // The order must follow the three placeholders: the name, then the membership MIME type,
        // then the name again.
        String[] selectionArgs
            = new String[] { strContactName, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, strContactName};
        
        try {
            cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            
            if (cursor != null)
            {
                Logger.d(TAG, "isContactInGroup: contactName = " + strContactName + " ,cursor.getCount = " + cursor.getCount());
                
                // More than one matching row is required, so exactly one match still gives false.
                if ( cursor.getCount() > 1 )
                {
                    bInGroup = true;
                }
            }
            else
            {
                Log.w(TAG, "isContactInGroup fail: cursor is null");
            }
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        
        Logger.d(TAG, "isContactInGroup: contactName = " + strContactName + ", bInGroup = " + bInGroup);
        
        return bInGroup;
    }
    
    /**
     * Collects the display names of rows from starred contacts or group-membership rows as map
     * keys, each mapped to null. The HashMap keeps each name once, in no particular order. If an
     * interrupt is set or an error occurs while reading, the map collected so far is returned.
     */
    public Map<String, Integer> getContactGroup()
    {
        Log.d(TAG, "getContactGroup +++");
        Map<String, Integer> mapGroup = new HashMap<String, Integer>();
        
        Cursor cursor = null;
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = {
            ContactsContract.Contacts.DISPLAY_NAME
        };
        String selection = ContactsContract.Contacts.STARRED + " = 1  OR " + ContactsContract.Data.MIMETYPE + " = ? ";
        String[] selectionArgs = new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE };
        
        cursor = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        
        if (cursor != null)
        {
            try
            {
                Log.d(TAG, "getContactGroup: getCount = " + cursor.getCount());
                
                // The interrupt flag is checked before each row, so setInterrupt(true) from
                // elsewhere ends the loop at the next row.
                while (mbInterrupt == false && cursor.moveToNext())
                {
                    String strGroupName = cursor.getString(0);
                    Logger.d(TAG, "getContactGroup: name is: " +  strGroupName);                            
                    mapGroup.put(strGroupName, null);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "getContactGroup: exception");
                e.printStackTrace();
            }
            finally
            {
                cursor.close();
            }
        }
        else
        {
            Log.e(TAG, "getContactGroup fail: cursor is null");
        }
        
        Log.d(TAG, "getContactGroup ---");
        
        return mapGroup;
    }
    
    /**
     * Stays in effect until it is called again with false.
     */
    public void setInterrupt(boolean bInterrupt)
    {
        mbInterrupt = bInterrupt;
    }
}
