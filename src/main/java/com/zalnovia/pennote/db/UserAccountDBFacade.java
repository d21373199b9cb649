/*
 * Keeps user accounts in the USER_ACCOUNTS table as a string ACC_ID and an integer BALANCE. An
 * account is read by its id through a listener that builds a UserAccount from each row, and
 * balance changes are written back by matching that same id.
 */
package com.zalnovia.pennote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.zalnovia.pennote.model.UserAccount;

import java.util.List;

/**
 * @see AbstractObjectDBFacade
 */
public class UserAccountDBFacade extends AbstractObjectDBFacade<UserAccount> {

    /**
     * @param context - context object
     * @see AbstractObjectDBFacade
     */
    public UserAccountDBFacade(final Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return Table.USER_ACCOUNTS.name();
    }

    @Override
    String[] getColumns() {
        return new String[]{"ACC_ID", "BALANCE"};
    }

    @Override
    ContentValues createContentValues(final UserAccount object) {
        final ContentValues values = new ContentValues(2);
        // The id is stored as given, so it is both the row's key and the value matched by later
        // updates and lookups.
        values.put("ACC_ID", object.getUserID());
        values.put("BALANCE", object.getBalance());
        return values;
    }

    @Override
    public boolean updateObject(final UserAccount object) {
        // Only the row with this account's id changes; true means at least one row was updated.
        return db.update(getTableName(), createContentValues(object), "ACC_ID=?",
                new String[]{object.getUserID()}) > 0;
    }

    @Override
    public boolean deleteObject(final UserAccount object) {
        return false;
    }

    /**
     * Get user account object by it's id
     *
     * @param userId - user id, use object to get
     * @return instance of {@link UserAccount}, or null if none found
     */
    public UserAccount getItem(final String userId) {
        final List<UserAccount> items =
                getRecords("ACC_ID=?", new String[]{userId},
                        new QueryListenerImpl());
        // Returns the first matching row, so if several rows share an id only one is seen; no
        // match gives null.
        return !items.isEmpty() ? items.get(0) : null;
    }

    private class QueryListenerImpl implements QueryListener<UserAccount> {

        /**
         * {@inheritDoc}
         */
        @Override
        public UserAccount createInstance(final Cursor cursor) throws SQLException {

            final String userID = cursor.getString(cursor.getColumnIndexOrThrow("ACC_ID"));
            // The int from the cursor is boxed into an Integer for the constructor.
            final Integer userBalance =
                    cursor.getInt(cursor.getColumnIndexOrThrow("BALANCE"));

            return new UserAccount(userID, userBalance);
        }
    }
}
