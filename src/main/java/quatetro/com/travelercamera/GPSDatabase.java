/*
 * A SQLiteOpenHelper for track data. One header table holds a row per recording, and that row
 * names the recording's own detail table. createGPSTrackingDetail must run for a table name before
 * rows are inserted into it. Every method opens the database through getWritableDatabase, which
 * creates the file on first use. Detail table names come from callers, so they always pass through
 * quote. dropHead removes the header table, and onOpen recreates it the next time the database is
 * opened for writing.
 */
package quatetro.com.travelercamera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A GPS database: one header table with a row per recording, and one detail table per recording
 * with its track points. The name is a database name or an absolute file path.
 */
public class GPSDatabase extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String HEADER_TABLE = "gpstrackingheader";
	/**
	 * IF NOT EXISTS lets the same statement run from both onCreate and every onOpen without error.
	 */
	private static final String CREATE_HEADER = "CREATE TABLE IF NOT EXISTS " + HEADER_TABLE
			+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, startrec TEXT, endrec TEXT,"
			+ " tablename TEXT, showlocation INTEGER, showspeed INTEGER, showdistance INTEGER,"
			+ " showrectime INTEGER, showrecstatus INTEGER, showmap INTEGER, sourceaddrname TEXT,"
			+ " sourcelat REAL, sourcelng REAL, destaddrname TEXT, destlat REAL, destlng REAL)";

	public GPSDatabase(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_HEADER);
	}

	/** Makes the header table again when an earlier migration dropped it. */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// A read-only connection cannot run DDL, so the header table is only remade on a writable
		// open.
		if (!db.isReadOnly()) {
			db.execSQL(CREATE_HEADER);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does. The show
	 * flags are stored as integers.
	 */
	public long insertRowHead(String filename, String startrec, String endrec, String tablename,
			int showlocation, int showspeed, int showdistance, int showrectime, int showrecstatus,
			int showmap, String sourceaddrname, double sourcelat, double sourcelng,
			String destaddrname, double destlat, double destlng) {
		ContentValues values = new ContentValues();
		values.put("filename", filename);
		values.put("startrec", startrec);
		values.put("endrec", endrec);
		values.put("tablename", tablename);
		values.put("showlocation", showlocation);
		values.put("showspeed", showspeed);
		values.put("showdistance", showdistance);
		values.put("showrectime", showrectime);
		values.put("showrecstatus", showrecstatus);
		values.put("showmap", showmap);
		values.put("sourceaddrname", sourceaddrname);
		values.put("sourcelat", sourcelat);
		values.put("sourcelng", sourcelng);
		values.put("destaddrname", destaddrname);
		values.put("destlat", destlat);
		values.put("destlng", destlng);
		return getWritableDatabase().insert(HEADER_TABLE, null, values);
	}

	public Cursor getAllHeader() {
		// Rows are ordered by id, which is insertion order. The caller closes the cursor.
		return getWritableDatabase().query(HEADER_TABLE, null, null, null, null, null, "id");
	}

	/** A detail table takes the recording's table name, which is quoted as an identifier. */
	public void createGPSTrackingDetail(String tablename) {
		getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + quote(tablename)
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT, speed TEXT, distance TEXT,"
				+ " rectime TEXT, recsec TEXT, latitude TEXT, longitude TEXT)");
	}

	public long insertRowDetails(String tablename, String location, String speed, String distance,
			String rectime, String recsec, String latitude, String longitude) {
		ContentValues values = new ContentValues();
		values.put("location", location);
		values.put("speed", speed);
		values.put("distance", distance);
		values.put("rectime", rectime);
		values.put("recsec", recsec);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		// The table name is quoted here exactly as in createGPSTrackingDetail, so names with
		// spaces or quotes resolve to the same table.
		return getWritableDatabase().insert(quote(tablename), null, values);
	}

	public Cursor getAllDetail(String tablename) {
		return getWritableDatabase().query(quote(tablename), null, null, null, null, null, "id");
	}

	public void dropTable(String tablename) {
		// IF EXISTS makes repeated drops, and drops of tables that were never made, harmless.
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + quote(tablename));
	}

	public void dropHead() {
		getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + HEADER_TABLE);
	}

	private static String quote(String identifier) {
		// Inner double quotes are doubled, so my"trip becomes "my""trip".
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
