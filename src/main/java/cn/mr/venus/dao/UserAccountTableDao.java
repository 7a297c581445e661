/*
 * Keeps a local list of login accounts in the t_user_account table of the global database and maps
 * its rows to AccountInfoModel objects. Lookups go by login status, by mobile or email, and by
 * userId, and each returns the first matching row or null. updateLoginAccountInfo upserts an
 * account keyed by userId. Once more than five rows exist, it removes the rows with the smallest
 * loginTime together with each removed user's venus_<userId>.db file. Each method takes its own
 * database handle from the shared helper.
 */
package cn.mr.venus.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.mr.venus.dto.AccountInfoModel;
import cn.mr.venus.storage.GlobalDataDBHelper;
import cn.mr.venus.utils.StringUtils;
import cn.mr.venus.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAccountTableDao {
    /**
     * Database helper fetched once from the application context when the DAO is built, so that
     * context must already hold it; every method reuses it.
     */
    private GlobalDataDBHelper mGlobalDataDBHelper;

    public UserAccountTableDao() {
        mGlobalDataDBHelper = UIUtils.getContext().getGlobalDataDBHelper();
    }

    /**
     * 查询当前登录账户
     */
    public AccountInfoModel queryCurrentAccount() {
        // The filter spells the column authenstatus, and SQLite matches column names without
        // regard to case, so it hits the authenStatus column read below. If several rows carry the
        // status "login", only the first row the query yields is mapped.
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        Cursor cursor = db.query("t_user_account", null, "authenstatus = ?", new String[]{"login"}, null, null, null);
        AccountInfoModel model = null;
        if(cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()) {
                // Columns are read by name, so this mapping depends on the table's column names
                // and not on their order; model stays null when the cursor has no rows.
                model = new AccountInfoModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                model.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                model.setVersionParams(cursor.getString(cursor.getColumnIndex("versionParams")));
                model.setLoginTime(cursor.getString(cursor.getColumnIndex("loginTime")));
                model.setLogoutTime(cursor.getString(cursor.getColumnIndex("logoutTime")));
                model.setAuthenStatus(cursor.getString(cursor.getColumnIndex("authenStatus")));
            }
        }
        cursor.close();
        db.close();

        return model;
    }

    /**
     * 根据username查询登录账户信息
     */
    public AccountInfoModel queryLoginAccountByLoginName(String loginName){
        // A null login name returns null at once instead of being bound into the query.
        if (loginName == null) {
            return null;
        }
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        String sql ="select * from t_user_account where mobile= ? or email= ?";
        Cursor cursor = db.rawQuery(sql, new String[]{loginName, loginName});
        AccountInfoModel model = null;
        if(cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()) {
                model = new AccountInfoModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                model.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                model.setVersionParams(cursor.getString(cursor.getColumnIndex("versionParams")));
                model.setLoginTime(cursor.getString(cursor.getColumnIndex("loginTime")));
                model.setLogoutTime(cursor.getString(cursor.getColumnIndex("logoutTime")));
                model.setAuthenStatus(cursor.getString(cursor.getColumnIndex("authenStatus")));
            }
        }
        cursor.close();
        db.close();

        return model;
    }

    /**
     * 保存账户信息，先查询该条记录，若已有则更新，无则插入新记录
     */
    public void updateLoginAccountInfo(AccountInfoModel accountInfo){

        // The upsert is keyed by userId alone: an existing row for that id is updated in place,
        // otherwise a full new row is inserted.
        AccountInfoModel accountInfoModel = queryLoginAccountById(accountInfo.getUserId());
        if (accountInfoModel != null){
            updateAccountInfo(accountInfo);
        }else{
            insertNewAccountInfo(accountInfo);
        }

        // Trimming runs after every save: with five rows nothing is removed, but a save that makes
        // six triggers one deleteAccountInfo call, which drops every row sharing the smallest
        // loginTime, so the count can end below five when several rows tie.
        int accountNums = getAccountNum();
        if(accountNums > 5){
            deleteAccountInfo();
        }
    }

    /**
     * 根据用户userId保存账户信息
     */
    private void updateAccountInfo(AccountInfoModel accountInfo) {
        // Only fields that StringUtils.isEmpty reports as non-empty are written, so an empty value
        // leaves the stored column as it was, and userId and clientId are never changed here. If
        // every field is empty the ContentValues stays empty, and SQLiteDatabase.update rejects
        // empty values with an IllegalArgumentException.
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        if(!StringUtils.isEmpty(accountInfo.getMobile()))
            contentValues.put("mobile", accountInfo.getMobile());
        if(!StringUtils.isEmpty(accountInfo.getEmail()))
            contentValues.put("email", accountInfo.getEmail());
        if(!StringUtils.isEmpty(accountInfo.getVersionParams()))
            contentValues.put("versionParams", accountInfo.getVersionParams());
        if(!StringUtils.isEmpty(accountInfo.getLoginTime()))
            contentValues.put("loginTime", accountInfo.getLoginTime());
        if(!StringUtils.isEmpty(accountInfo.getLogoutTime()))
            contentValues.put("logoutTime", accountInfo.getLogoutTime());
        if(!StringUtils.isEmpty(accountInfo.getAuthenStatus()))
            contentValues.put("authenStatus", accountInfo.getAuthenStatus());
        // Rows are matched on userId, which updateLoginAccountInfo has just found to exist.
        int update = db.update("t_user_account", contentValues, "userId = ?", new String[]{accountInfo.getUserId()});
        db.close();
    }

    /**
     * 新增登录账户信息
     */
    private long insertNewAccountInfo(AccountInfoModel accountInfo) {
        // Writes every column from the model as given, nulls included, and returns the new row id,
        // or -1 when SQLiteDatabase.insert fails.
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId", accountInfo.getUserId());
        contentValues.put("clientId",accountInfo.getClientId());
        contentValues.put("mobile", accountInfo.getMobile());
        contentValues.put("email", accountInfo.getEmail());

        contentValues.put("versionParams", accountInfo.getVersionParams());
        contentValues.put("loginTime ", accountInfo.getLoginTime());
        contentValues.put("logoutTime", accountInfo.getLogoutTime());
        contentValues.put("authenStatus", accountInfo.getAuthenStatus());
        long insert = db.insert("t_user_account", null, contentValues);
        db.close();

        return insert;
    }

    /**
     * 根据用户userId查询登录账户信息
     */
    public AccountInfoModel queryLoginAccountById(String userId){
        // userId must be non-null: Android's query binding rejects a null selection argument with
        // IllegalArgumentException. Only the first matching row is mapped; no match gives null.
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        Cursor cursor = db.query("t_user_account", null, "userId = ?", new String[]{userId}, null, null, null);
        AccountInfoModel model = null;
        if(cursor != null && cursor.getCount() > 0){
            if (cursor.moveToFirst()) {
                model = new AccountInfoModel();
                model.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                model.setClientId(cursor.getString(cursor.getColumnIndex("clientId")));
                model.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                model.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                model.setVersionParams(cursor.getString(cursor.getColumnIndex("versionParams")));
                model.setLoginTime(cursor.getString(cursor.getColumnIndex("loginTime")));
                model.setLogoutTime(cursor.getString(cursor.getColumnIndex("logoutTime")));
                model.setAuthenStatus(cursor.getString(cursor.getColumnIndex("authenStatus")));
            }
        }
        cursor.close();
        db.close();

        return model;
    }

    /**
     * 获取t_user_account表中已有账户数目
     */
    private int getAccountNum() {
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        // count(1) counts every row, and the alias lets the value be read by column name; an empty
        // table yields 0.
        Cursor cursor = db.rawQuery("select count(1) as count from t_user_account", null);
        int count = 0;

        // An aggregate query returns a single row, so this branch runs once; count stays 0 only if
        // no row comes back.
        if(cursor.moveToNext()){
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * 删除最早一条登录账号
     */
    public void deleteAccountInfo() {
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        // The ids are read before the delete because afterwards the rows are gone and the matching
        // database files could no longer be found. Every row whose loginTime equals the minimum is
        // chosen, so ties are all removed, with min following SQLite's ordering of the stored
        // values.
        Cursor cursor = db.rawQuery("select userId from t_user_account where loginTime=(select min(loginTime) from t_user_account)", null);
        List<String> userIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            userIds.add(cursor.getString(0));
        }
        cursor.close();
        // Same subquery as above, so the rows deleted are the ones whose ids were just collected,
        // as long as nothing writes in between.
        db.execSQL("delete from t_user_account where loginTime=(select min(loginTime) from t_user_account)");
        db.close();

        // 删除被删除账户的私有数据库文件
        for (String userId : userIds) {
            // Each removed account's private database is looked up in the app's database directory
            // as venus_<userId>.db, e.g. userId 1001 gives venus_1001.db; it is deleted only if it
            // exists as a regular file.
            File databasePath = UIUtils.getContext().getDatabasePath("venus_" + userId + ".db");
            if(databasePath.exists() && databasePath.isFile()){
                databasePath.delete();
            }
        }
    }

    /**
     * 根据用户输入的部分手机号查询对应的用户手机号列表
     */
    public List<String> queryPhoneNums(String keyWord){
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        String sql = "select mobile from t_user_account where mobile like ?";
        // Prefix search: keyWord "138" becomes the pattern "138%", matching every stored mobile
        // that starts with 138. Any % or _ inside keyWord also acts as a LIKE wildcard, and a null
        // keyWord is concatenated as the text "null".
        Cursor cursor = db.rawQuery(sql, new String[]{keyWord + "%"});
        // The list is empty, never null, when nothing matches, and a mobile stored in several rows
        // appears once per row.
        List<String> result = new ArrayList<>();
        if(cursor != null && cursor.getCount() > 0)
            while(cursor.moveToNext()){
                String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                result.add(mobile);
            }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 根据登录名（用户手机号或邮箱）删除本地存储的登录信息
     */
    public void deleteAccountInfo(String loginName) {
        // A null login name is ignored. Every row whose mobile or email equals the value is
        // removed; unlike the no-argument overload, the user's private database file is left in
        // place.
        if (loginName == null) {
            return;
        }
        SQLiteDatabase db = mGlobalDataDBHelper.getReadableDatabase();
        db.execSQL("delete from t_user_account where mobile=? or email=?", new Object[]{loginName, loginName});
        db.close();
    }

}
