/*
 * Reads and writes the user table created by DatabaseHelper, which stores a PIN plus a security
 * question and answer keyed by iduser. Each instance opens its own writable database in the
 * constructor, and every query returns a cursor that the caller must move and close.
 */
package br.com.belvatra.whatsappmediasafe.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.belvatra.whatsappmediasafe.data.database.DatabaseHelper;

public class UserDao
{
    private SQLiteDatabase db;

    public UserDao(Context context)
    {
        DatabaseHelper helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Inserir registro
     * @param userId
     * @param pin
     * @param question
     * @param answer
     * @return ID do registro inserido
     */
    public long insert(int userId, String pin, String question, String answer)
    {
        ContentValues values = new ContentValues();
        values.put("iduser", userId);
        values.put("pin", pin);
        values.put("pergunta", question);
        values.put("resposta", answer);
        // Returns the new rowid, or -1 when the insert fails, for example on a duplicate iduser or
        // a null value in a not-null column.
        return db.insert("user", null, values);
    }

    public boolean updateQuestion(int userId, String question, String answer)
    {
        ContentValues values1 = new ContentValues();
        values1.put("iduser", userId);
        values1.put("pergunta", question);
        values1.put("resposta", answer);
        String clause = "iduser" + "=" + userId;
        // True when at least one row with this iduser changed; if no such row exists, nothing is
        // inserted and the result is false.
        return db.update("user", values1, clause, null) > 0;
    }

    public boolean updatePin(int userId, String newPin)
    {
        ContentValues values1 = new ContentValues();
        values1.put("iduser", userId);
        values1.put("pin", newPin);
        String clause = "iduser" + "=" + userId;
        return db.update("user", values1, clause, null) > 0;
    }

    public boolean hasUser()
    {
        return DatabaseUtils.queryNumEntries(db, "user") > 0;
    }

    public Cursor getPin()
    {
        // There is no selection or ordering, so the cursor holds the column of every row in the
        // table.
        return db.query("user", new String[]{"pin"}, null, null, null, null, null);
    }

    public Cursor getQuestion()
    {
        return db.query("user", new String[]{"pergunta"}, null, null, null, null, null);
    }

    public Cursor getQuestionAndAnswer()
    {
        return db.query("user", new String[]{"pergunta", "resposta"}, null, null, null, null, null);
    }
}
