package com.raltatia.datacollection.fields;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.raltatia.datacollection.R;
import com.raltatia.datacollection.measurements.cellinfo.LocationFields;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * This is a helper class writing CSV file of a database.
 */
public final class CsvWriter {
    private final Context context;
    private final String name;

    private CsvRowWriter writer;
    private File file;

    /**
     * Constructor. Initialise the name of the file and the context
     * that we are called in.
     *
     * @param context the context used to read the app directory name
     * @param name the prefix of the CSV file name
     */
    public CsvWriter(Context context, String name) {
        this.context = context;
        this.name = name;

        // Make the files folder.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            // check to see if the application directory exists.
            File appDirectory = new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_directory_name) + "/");
            // If the directory is missing and mkdir fails, writer stays null and writeCursor
            // writes nothing.
            if (appDirectory.exists() || appDirectory.mkdir()) {
                // The date text depends on the locale. Spaces become underscores and colons are
                // removed, so " 3:04:05" becomes "_30405".
                String csvName = this.name + "_" + java.text.DateFormat.getDateTimeInstance().format(new Date()) + ".csv";
                csvName = csvName.replaceAll(" ", "_");
                csvName = csvName.replaceAll(":", "");
                file = new File(appDirectory, csvName);

                // create the file in the writable SD card.
                try {
                    // A failure here is ignored because the FileOutputStream below creates or
                    // truncates the file anyway.
                    file.createNewFile();
                } catch (IOException ignore) {

                }

                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    // The stream stays open across calls, and writeCursor flushes it at the end.
                    writer = new CsvRowWriter(bufferedOutputStream);
                } catch (FileNotFoundException ignored) {
                }
            }
        }
    }

    /**
     * Write a cursor to the CSV file. Each row of the cursor
     * corresponds to a line in the csv file.
     *
     * @param c the cursor to write to files
     */
    public final void writeCursor(Cursor c) throws IOException {
        // The header row comes first, with each column name quoted.
        int columnCount = c.getColumnCount();

        // Check we've opened file to start with.
        if (writer == null) {
            return;
        }

        for (int i = 0; i < columnCount; ++i) {
            writer.writeField(c.getColumnName(i), i == (columnCount - 1));
        }

        writer.newLine();

        // move the cursor to the first row.
        c.moveToFirst();

        // write all of the table members
        final int cursorSize = c.getCount();
        // An empty cursor stays at position 0 after moveToFirst, so only the header row is
        // written.
        while (c.getPosition() < cursorSize) {
            for (int i = 0; i < columnCount; i++) {
                String value;
                // Latitude and longitude columns are always read as double, without the type check
                // below.
                if (c.getColumnName(i).equals(LocationFields.LocationField.LATITUDE.name()) || c.getColumnName(i).equals(LocationFields.LocationField.LONGITUDE.name())) {
                    value = "" + c.getDouble(i);
                } else {
                    // Cursor.getType is only available above API 10, so older devices read every
                    // value as a string.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        // Float columns go through getFloat and everything else through getString.
                        // A null value is written as "null".
                        if (c.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                            value = "" + c.getFloat(i);
                        } else {
                            value = c.getString(i);
                        }
                    } else {
                        value = c.getString(i);
                    }
                }

                writer.writeField(value, i == (columnCount - 1));
            }

            writer.newLine();
            c.moveToNext();
        }

        writer.flush();
    }

    final class CsvRowWriter {
        private final BufferedOutputStream stream;

        public CsvRowWriter(BufferedOutputStream stream) {
            this.stream = stream;
        }

        public final void newLine() throws IOException {
            // Lines end with a single LF.
            stream.write("\n".getBytes());
        }

        public final void flush() throws IOException {
            stream.flush();
        }

        /**
         * Each field is wrapped in double quotes, with its own quotes doubled and a comma after
         * every field except the last. Write errors are dropped.
         */
        public final void writeField(String data, boolean lastColumn) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("\"").append(String.valueOf(data).replace("\"", "\"\"")).append("\"").append(lastColumn ? "" : ",");
                stream.write(builder.toString().getBytes());
            } catch (Exception ignore) {

            }
        }
    }
}
