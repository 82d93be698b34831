/*
 * Holds one shared DataContext, which the first initialize call creates; later calls keep it and
 * ignore their argument.
 */
package com.alletia.meteoalarm.db;

import android.content.Context;

public class DataBase
{

    public static DataContext Context;

    public static void initialize(Context _context)
    {
        if (Context == null)
        {
            DataContext.mContext = _context;
            Context = new DataContext(_context);
        }
    }

}
