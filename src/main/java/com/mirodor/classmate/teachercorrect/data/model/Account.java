/*
 * Holds one teacher account's id, login name, password and display name as strings that start
 * empty rather than null, and turns them into a ContentValues row keyed by the column names
 * user_id, account, password and user_name.
 */
package com.mirodor.classmate.teachercorrect.data.model;

import android.content.ContentValues;

/**
 * A teacher account kept on the device for offline login.
 */
public class Account
{

    // teacher id
    private String userId = "";

    // login name
    private String account = "";

    /**
     * Kept and written to the row exactly as set; nothing in this class changes it.
     */
    private String password = "";

    // display name
    private String userName = "";

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Row values of the account table.
     */
    public ContentValues toContentValues()
    {
        // Every field is put, so an unset field is written as an empty string rather than being
        // left out.
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("account", account);
        values.put("password", password);
        values.put("user_name", userName);
        return values;
    }

}
