/*
 * Moves recordings out of the shared gpslocation.db into a separate database file for each
 * recording under the output path. For each header row it derives an .INF file name from the video
 * file name and copies that header into the new database. It then creates the detail table and
 * copies the recording's detail rows, and drops the old detail table. After the loop the old
 * header table is dropped. The whole migration runs inside the constructor, using the context it
 * was given.
 */
package quatetro.com.travelercamera;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class MigrateDataToNewSolution extends Activity {
	private static final String EXISTING_DBNAME = "gpslocation.db";
	/**
	 * Used to open both the old database and each new database.
	 */
	private final Context mycontext;

	/**
	 * Creating an instance runs the full migration synchronously on the calling thread.
	 */
	public MigrateDataToNewSolution(Context context, int outputStorage) {
		this.mycontext = context;
		MigrateData(outputStorage);
	}

	public void MigrateData(int outputStorage) {
		Common com = new Common();
		// Joined directly with the file name, with no separator added in between.
		String path = com.getOutputPath(outputStorage);

		GPSDatabase db_gps_header = new GPSDatabase(mycontext, EXISTING_DBNAME);

		// get all header data from gps database
		Cursor myOldheaderCursor = db_gps_header.getAllHeader();
		int totalrec = myOldheaderCursor.getCount();
		if (totalrec > 0) {

			try {
				// The loop follows the cursor by count, and each pass ends with moveToNext.
				myOldheaderCursor.moveToFirst();
				for (int i = 0; i < myOldheaderCursor.getCount(); i++) {
					try {
						String strFileName = myOldheaderCursor.getString(myOldheaderCursor.getColumnIndex("filename"));
						// The name must contain "VDO_" and end in a four-character extension. For
						// example, "/dir/VDO_1.mp4" becomes "VDO_1.mp4", then "VDO_1.INF". Without
						// "VDO_" the substring call throws, and the catch below skips this recording.
						strFileName = strFileName.substring(strFileName.indexOf("VDO_"));
						strFileName = strFileName.substring(0, strFileName.length() - 4) + ".INF";
						System.out.println("File path(" + i + "/" + totalrec + "): " + path + strFileName);
					
						// Copy all data from existing database to seperate database
						String filename = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("filename"));

						String startrec = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("startrec"));

						String endrec = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("endrec"));

						String tablename = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("tablename"));

						int showlocation = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showlocation"));

						int showspeed = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showspeed"));

						int showdistance = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showdistance"));
					
						int showrectime = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showrectime"));
					
						int showrecstatus = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showrecstatus"));
					
						int showmap = myOldheaderCursor.getInt(
								myOldheaderCursor.getColumnIndex("showmap"));
					
						String sourceaddrname  = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("sourceaddrname"));
					
						double sourcelat = myOldheaderCursor.getDouble(
								myOldheaderCursor.getColumnIndex("sourcelat"));
					
						double sourcelng = myOldheaderCursor.getDouble(
								myOldheaderCursor.getColumnIndex("sourcelng"));
					
						String destaddrname = myOldheaderCursor.getString(
								myOldheaderCursor.getColumnIndex("destaddrname"));
					
						double destlat = myOldheaderCursor.getDouble(
								myOldheaderCursor.getColumnIndex("destlat"));
					
						double destlng = myOldheaderCursor.getDouble(
								myOldheaderCursor.getColumnIndex("destlng"));
					
						System.out.println("Table name: " + tablename);
						// One new database file per recording, named after that recording's video
						// file.
						GPSDatabase newdb = new GPSDatabase(mycontext, path + strFileName);
						newdb.insertRowHead(filename, startrec, endrec, tablename,
								showlocation, showspeed, showdistance,showrectime, 
								showrecstatus,showmap,sourceaddrname,sourcelat,
								sourcelng,destaddrname,destlat,destlng);
						// The detail table must exist before the rows below are inserted into it.
						newdb.createGPSTrackingDetail(tablename);

						// Detail rows are read from the old database using the table name stored
						// in the header row.
						Cursor myOlddetailsCursor = db_gps_header.getAllDetail(tablename);
						myOlddetailsCursor.moveToFirst();
						for (int j = 0; j < myOlddetailsCursor.getCount(); j++) {
							String location = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("location"));
						
							String speed = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("speed"));
						
							String distance = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("distance"));
						
							String rectime = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("rectime"));
						
							String recsec = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("recsec"));
						
							String latitude = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("latitude"));
						
							String longitude = myOlddetailsCursor.getString(
									myOlddetailsCursor.getColumnIndex("longitude"));

							newdb.insertRowDetails(tablename, location, speed,
									distance, rectime, recsec, latitude, longitude);
						
							myOlddetailsCursor.moveToNext();
						}

						new File(strFileName.substring(0, strFileName.length() - 4) + ".INF-journal");
					
						myOlddetailsCursor.close();
						newdb.close();
					
						// Drop detail table from existing database
						db_gps_header.dropTable(tablename);
					} catch (Exception ex) {
						// This recording is skipped; the others are still moved.
						ex.printStackTrace();
					}
					
					// Outside the inner try, so a recording that failed is still stepped past.
					myOldheaderCursor.moveToNext();
				}
			}
			catch (Exception ex) {
				 ex.printStackTrace();
			}
			finally {
				myOldheaderCursor.close();
				
				// Drop the header table from existing database file
				db_gps_header.dropHead();
				db_gps_header.close();
			}
		} else {
			myOldheaderCursor.close();
			db_gps_header.close();
		}
	}
}
