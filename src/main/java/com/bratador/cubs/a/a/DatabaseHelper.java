/*
 * Builds and fills the app's SQLite database from XML raw resources. On first creation it makes
 * six tables, then parses the vaccine list, the disease list and each schedule file, inserting one
 * row per matching element. On a version upgrade it loads only the schedule files the stored
 * version lacks, then reloads the vaccine and disease tables. The three loaders share one pattern:
 * parse the whole resource with DOM, check the root tag, walk the root's direct children by name,
 * and copy attributes into ContentValues. Only the Context is kept, for opening resources and
 * showing toasts.
 */
package com.bratador.cubs.a.a;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.bratador.cubs.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;

    /**
     * SQLiteOpenHelper calls onCreate when this database file does not exist yet, and onUpgrade
     * when its stored version is below 7, on the thread that first opens the database.
     */
    public DatabaseHelper(Context context) {
        // Raising the version number makes onUpgrade run on existing databases with oldVersion set
        // to the stored value, so each increase needs its own case there.
        super(context, "cubs_main", null, 7);
        this.context = context;
    }

    /**
     * Reads the vaccines resource and inserts one row per direct vaccine child of a vaccines root.
     * A different root tag makes it return with nothing inserted. Every vaccine element must carry
     * all eight attributes read below, because getNamedItem yields null for an absent one. Parse
     * and IO errors are only printed, so the table stays empty and creation carries on.
     */
    private void loadVaccines(SQLiteDatabase database) {
        Element vaccsBase = null;
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.vaccines);

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            vaccsBase = document.getDocumentElement();

            if (!vaccsBase.getTagName().equals("vaccines")) {
                return;
            }

            // getChildNodes also returns whitespace text and comment nodes, which the name check
            // skips.
            NodeList vaccNodeList = vaccsBase.getChildNodes();
            for (int i = 0; i < vaccNodeList.getLength(); i++) {

                Node vaccNode = vaccNodeList.item(i);

                if (vaccNode.getNodeName().equals("vaccine")) {
                    NamedNodeMap attrs = vaccNode.getAttributes();
                    ContentValues values = new ContentValues();

                    // Values go in as strings; SQLite column affinity stores numeric text as
                    // integers in INTEGER columns such as unit, dose and route.
                    values.put("id", attrs.getNamedItem("id").getTextContent());
                    values.put("name", attrs.getNamedItem("name").getTextContent());
                    values.put("protects", attrs.getNamedItem("protects").getTextContent());
                    values.put("notes", attrs.getNamedItem("notes").getTextContent());
                    values.put("unit", attrs.getNamedItem("unit").getTextContent());
                    values.put("dose", attrs.getNamedItem("dose").getTextContent());
                    values.put("route", attrs.getNamedItem("route").getTextContent());
                    values.put("side_effects", attrs.getNamedItem("side_effects").getTextContent());

                    // insert reports a failure, such as a repeated id on the UNIQUE column, by
                    // returning -1 rather than throwing, so a duplicate vaccine is skipped without
                    // notice.
                    database.insert("vaccines", null, values);

                }
            }

        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        } finally {
            try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    /**
     * Inserts one schedules row from the attributes of the schedule root, then one events row per
     * direct event child, each tagged with that schedule's id in schedule_id. Unlike the other
     * loaders, a wrong root tag throws, and a non-numeric id attribute throws too; these runtime
     * exceptions are not caught here and leave onCreate or onUpgrade, where SQLiteOpenHelper's
     * surrounding transaction is rolled back.
     */
    private void loadSchedule(SQLiteDatabase database, int fileResId) {
        Element schedule = null;
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(fileResId);

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            schedule = document.getDocumentElement();

            if (!schedule.getTagName().equals("schedule")) {
                throw new UnsupportedOperationException("Invalid xml file : no element called 'schedule'");
            }

            long scheduleId = -1;

            ContentValues scheduleValues = new ContentValues();

            // Long.valueOf needs the id attribute to hold a number; the parsed value is also kept
            // in scheduleId for the event rows.
            scheduleValues.put("id", (scheduleId = Long.valueOf(schedule.getAttribute("id"))));

            // The other schedule attributes use getAttribute, so an absent one does not stop the
            // load, unlike the event attributes read with getNamedItem.
            scheduleValues.put("name", schedule.getAttribute("name"));
            scheduleValues.put("expanded_name", schedule.getAttribute("expanded_name"));
            scheduleValues.put("type", schedule.getAttribute("type"));
            scheduleValues.put("country", schedule.getAttribute("country"));
            scheduleValues.put("format", schedule.getAttribute("format"));
            scheduleValues.put("link", schedule.getAttribute("link"));
            scheduleValues.put("desc", schedule.getAttribute("desc"));
            scheduleValues.put("notes", schedule.getAttribute("notes"));

            // The schedule row goes in before its events; if its id repeats, this insert returns
            // -1 but the events below are still inserted.
            database.insert("schedules", null, scheduleValues);

            NodeList eventNodelist = schedule.getChildNodes();
            for (int i = 0; i < eventNodelist.getLength(); i++) {

                Node eventNode = eventNodelist.item(i);

                if (eventNode.getNodeName().equals("event")) {

                    NamedNodeMap attrs = eventNode.getAttributes();
                    ContentValues values = new ContentValues();

                    // These six event attributes are required; gender and months are optional and
                    // stay NULL in the row when absent.
                    values.put("id", attrs.getNamedItem("id").getTextContent());
                    values.put("schedule_id", scheduleId);
                    values.put("vaccine_ids", attrs.getNamedItem("vaccine_ids").getTextContent());
                    values.put("time_unit", attrs.getNamedItem("time_unit").getTextContent());
                    values.put("start_time", attrs.getNamedItem("start_time").getTextContent());
                    values.put("duration", attrs.getNamedItem("duration").getTextContent());

                    Node genderNode = attrs.getNamedItem("gender");
                    if (genderNode != null) {
                        values.put("gender", genderNode.getTextContent());
                    }

                    Node monthsNode = attrs.getNamedItem("months");
                    if (monthsNode != null) {
                        values.put("months", monthsNode.getTextContent());
                    }

                    Node repeatNode = attrs.getNamedItem("repeat");
                    // Only the exact text "1" marks an event as recurring; repeat="0",
                    // repeat="yes" or no repeat attribute all store repeat 0.
                    boolean recurring = (repeatNode != null) ? (repeatNode.getTextContent().equals("1")) : (false);
                    if (recurring) {
                        values.put("repeat", 1);
                        values.put("repeat_interval", attrs.getNamedItem("repeat_interval").getTextContent());

                        // A recurring event needs repeat_interval plus repeat_end_time or
                        // repeat_count. When both are given only the end time is stored; when
                        // neither is, the load stops with an UnsupportedOperationException.
                        Node endTimeNode = attrs.getNamedItem("repeat_end_time");
                        Node countNode = attrs.getNamedItem("repeat_count");
                        if (endTimeNode != null) {
                            values.put("repeat_end_time", endTimeNode.getTextContent());
                        } else if (countNode != null) {
                            values.put("repeat_count", countNode.getTextContent());
                        } else {
                            throw new UnsupportedOperationException();
                        }
                    } else {
                        values.put("repeat", 0);
                    }

                    // The events table has no UNIQUE on id, so the same event id can appear under
                    // several schedules, told apart by schedule_id.
                    database.insert("events", null, values);

                }
            }

        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        } finally {
            try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }


    /**
     * Same pattern as loadVaccines for a diseases root and its disease children, copying six
     * required attributes; a different root tag inserts nothing.
     */
    private void loadDiseases(SQLiteDatabase database) {
        Element diseaseParent = null;
        Resources resources = context.getResources();
        InputStream inputStream = resources.openRawResource(R.raw.diseases);

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            diseaseParent = document.getDocumentElement();

            if (!diseaseParent.getTagName().equals("diseases")) {
                return;
            }

            NodeList diseaseNodeList = diseaseParent.getChildNodes();
            for (int i = 0; i < diseaseNodeList.getLength(); i++) {

                Node diseaseNode = diseaseNodeList.item(i);
                if (diseaseNode.getNodeName().equals("disease")) {
                    NamedNodeMap attrs = diseaseNode.getAttributes();
                    ContentValues values = new ContentValues();

                    values.put("id", attrs.getNamedItem("id").getTextContent());
                    values.put("name", attrs.getNamedItem("name").getTextContent());
                    values.put("pathogen", attrs.getNamedItem("pathogen").getTextContent());
                    values.put("etiology", attrs.getNamedItem("etiology").getTextContent());
                    values.put("notes", attrs.getNamedItem("notes").getTextContent());
                    values.put("link", attrs.getNamedItem("link").getTextContent());

                    database.insert("diseases", null, values);

                }
            }

        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        } finally {
            try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // The toast is shown before the tables are built and every raw XML file is parsed.
        Toast.makeText(context, R.string.building_schedules, Toast.LENGTH_SHORT).show();

        // Every table has an AUTOINCREMENT _id. children and register hold user data and are only
        // created here; the other four are filled from resources below.
        database.execSQL("CREATE TABLE IF NOT EXISTS children ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "name VARCHAR(100), birthday VARCHAR(40), gender INTEGER, picture VARCHAR(100), main_schedule_id INTEGER, " +
                "optional_schedules VARCHAR(100))");
        database.execSQL("CREATE TABLE IF NOT EXISTS register ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "child_id INTEGER, schedule_id INTEGER, event_id INTEGER, date VARCHAR(40))");
        database.execSQL("CREATE TABLE IF NOT EXISTS vaccines ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "id INTEGER UNIQUE, name VARCHAR(100), protects VARCHAR(100), notes VARCHAR(1000), unit INTEGER, dose INTEGER, " +
                "route INTEGER, side_effects VARCHAR(200))");
        database.execSQL("CREATE TABLE IF NOT EXISTS diseases ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "id INTEGER UNIQUE, name VARCHAR(30), pathogen VARCHAR(30), etiology INTEGER, notes VARCHAR(300), " +
                "link VARCHAR(100))");
        database.execSQL("CREATE TABLE IF NOT EXISTS schedules ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "id INTEGER UNIQUE, name VARCHAR(100), expanded_name VARCHAR(200), type INTEGER, format VARCHAR(10), " +
                "country VARCHAR(100), link VARCHAR(200), desc VARCHAR(500), notes VARCHAR(100))");
        // repeat_end_time and repeat_count stay NULL unless loadSchedule finds a recurring event
        // that carries them.
        database.execSQL("CREATE TABLE IF NOT EXISTS events ( _id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, " +
                "id INTEGER, schedule_id INTEGER, vaccine_ids VARCHAR(100), time_unit INTEGER, start_time INTEGER, " +
                "duration INTEGER, months VARCHAR(30), gender INTEGER, repeat INTEGER, " +
                "repeat_interval INTEGER, repeat_end_time INTEGER, repeat_count INTEGER)");


        // The tables must exist before the loaders insert into them. Vaccines and diseases load
        // first, then every schedule file, including each file that onUpgrade adds in its cases.
        loadVaccines(database);
        loadDiseases(database);
        loadSchedule(database, R.raw.in_iap);
        loadSchedule(database, R.raw.au_nip);
        loadSchedule(database, R.raw.us_cdc);
        loadSchedule(database, R.raw.uk_nhs);
        loadSchedule(database, R.raw.ae_dha);

        loadSchedule(database, R.raw.fr_msas);
        loadSchedule(database, R.raw.ph_pfv);
        loadSchedule(database, R.raw.vn_epi);
        loadSchedule(database, R.raw.sa_moh);
        loadSchedule(database, R.raw.jp_idsc);
        loadSchedule(database, R.raw.br_cva);
        loadSchedule(database, R.raw.ru_minzdrav);

        loadSchedule(database, R.raw.eg_mohp);
        loadSchedule(database, R.raw.ng_npi);
        loadSchedule(database, R.raw.ng_pan);
        loadSchedule(database, R.raw.pk_epi);
        loadSchedule(database, R.raw.qa_nip);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // oldVersion is the version stored in the existing file, and the switch enters at the
        // first step that file lacks. For example, a version 4 database loads sa_moh and jp_idsc,
        // then the case 5 and case 6 files, then rebuilds vaccines and diseases.
        Toast.makeText(context, R.string.updating_schedules, Toast.LENGTH_SHORT).show();
        // Each case falls through so every later upgrade step is applied as well.
        switch (oldVersion) {
            case 1:
                loadSchedule(database, R.raw.fr_msas);
            case 2:
                loadSchedule(database, R.raw.ph_pfv);
            case 3:
                loadSchedule(database, R.raw.vn_epi);
            case 4:
                loadSchedule(database, R.raw.sa_moh);
                loadSchedule(database, R.raw.jp_idsc);
            case 5:
                loadSchedule(database, R.raw.br_cva);
                loadSchedule(database, R.raw.ru_minzdrav);
            case 6:
                loadSchedule(database, R.raw.eg_mohp);
                loadSchedule(database, R.raw.ng_npi);
                loadSchedule(database, R.raw.ng_pan);
                loadSchedule(database, R.raw.pk_epi);
                loadSchedule(database, R.raw.qa_nip);
                // The rows are deleted before reloading because the id columns are UNIQUE;
                // reloading over the old rows would have every insert rejected and keep the old
                // data.
                database.delete("vaccines", null, null);
                loadVaccines(database);
                database.delete("diseases", null, null);
                loadDiseases(database);
                break;
            // Any other stored version has no step here and changes nothing.
            default:
                break;
        }
    }

}
