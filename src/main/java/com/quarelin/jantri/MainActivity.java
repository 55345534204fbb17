/*
 * Lets the user pick a property category, district, taluka and area from lists fetched from a
 * server, then downloads the matching PDF into a Jantri folder on external storage and opens it in
 * a viewer. Choosing a category, by radio click or from the saved preference, shows a loader and
 * starts a chain of three Volley requests: districts, then talukas, then areas. Each response
 * refills a shared in-memory list whose first entry is a placeholder. The district, taluka and
 * area text views open dialogs over those lists, and the chosen strings in text, talukatext and
 * nagarpalikatext form both the download URL path and the local file name. The download button
 * checks the selections, then opens an existing file or runs DownloadFileFromURL, which saves the
 * file and calls displaypdf.
 */
package com.quarelin.jantri;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    RadioButton corporation, nagarpalika, rularagri, rularna;
    /**
     * Current selections that build every request URL: cat is the label of the checked radio
     * button, text is the chosen district, talukatext the chosen taluka and nagarpalikatext the
     * chosen area, which is also the PDF's base file name.
     */
    String text = "",talukatext="",nagarpalikatext="",cat="";
    TextView districtLabel, areaLabel, talukaLabel,talu;
    ListView list;
    ImageView imageView,Share,imageView2;
    DistrictAdapter districtAdapter;
    TalukaAdapter talukaAdapter;
    Spinner districtSpinner,nagarpalikaSpinner,talukaSpinner;
    District district;
    Taluka taluka;
    Nagarpalika nagarpalikass;
    int position;
    /**
     * Backing lists shown by the district, taluka and area dialogs. Every refill puts a
     * placeholder such as "Select District" at index 0 before the server entries.
     */
    List<District> districtList = new ArrayList<District>();
    List<Taluka> talukalist = new ArrayList<Taluka>();
    ArrayList<Nagarpalika> nagraplikalist = new ArrayList<Nagarpalika>();
    private ProgressDialog loadingDialog;
    List<String> districts=new ArrayList<String>();
    List<String> talukas = new ArrayList<String>();
    List<String> nagarpalikas=new ArrayList<String>();
    /**
     * Preference key under which the id of the chosen radio button is stored in the "mypref"
     * preferences.
     */
    final String KEY_SAVED_RADIO = "SAVED_RADIO_BUTTON";
    DialogInterface dialog;
    /**
     * JSON field names read from the responses. Districts and talukas both use "name", while areas
     * use "file_name".
     */
    private static final String  KEY_NAGARPALIKA= "file_name";
    private static final String KEY_District = "name";
    private static final String KEY_Taluka = "name";
    int MY_PERMISSIONS_REQUEST =101;
    final Context context = this;
    TextView dist;
    TextView area;
    private boolean initialTextWasShown = false;
    private String initialText = "Please select";
    private ProgressDialog pDialog;
    /**
     * Full-screen ad loaded once in LoadAdd and shown by the download button only when it has
     * finished loading.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Dialog id used with showDialog and dismissDialog so that onCreateDialog builds the download
     * progress dialog.
     */
    public static final int progress_bar_type = 0;

    /**
     * Initializes the mobile ads library with the app id from resources, requests the banner and
     * preloads the interstitial so it may be ready by the time the user taps download.
     */
    private void LoadAdd() {
        MobileAds.initialize(getApplicationContext(), getString(R.string.APP_ID));
        AdView mAdView = findViewById(R.id.adView1);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.TEST_DEVICE_ID))
                .build();

        mAdView.loadAd(adRequest);

        // Reveals the banner only after an ad has actually arrived.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.INT_ID));
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(getString(R.string.TEST_DEVICE_ID))
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }
    /**
     * Asks for both permissions together whenever either one is not yet granted.
     */
    private void checkpermission(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET},MY_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Resolves both paths to canonical form before comparing them, so ".." segments and links are
     * taken into account. The separator is appended so that a sibling folder whose name merely
     * starts with the same text does not match. For example, with the directory /sd/Jantri, a file
     * name "../x.pdf" resolves to /sd/x.pdf and is rejected, and /sd/Jantri2/a.pdf fails against
     * "/sd/Jantri/".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Shows a blocking, non-cancelable dialog. Each response and error handler in the request
     * chain dismisses it, so it stays up until the first request answers.
     */
    private void displayLoader() {
        loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setMessage("Loading Data.. Please wait...");
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * First step of the loading chain. It fetches the district names for the current category and,
     * on success, always goes on to loadtalukaDetails, which in turn calls loadnagarpalika.
     */
    private void loadDistrictDetails() {
        String  url="http://jantri-data.example/Jantri/file.php?link=District/"+cat;
        // Only spaces are escaped, because the category and names are pasted straight into the
        // query value.
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loadingDialog.dismiss();
                // Empties all three lists before refilling them, so stale entries from an earlier
                // category never remain.
                districtList.removeAll(districtList);
                nagraplikalist.removeAll(nagraplikalist);
                // The area placeholder is taken from the area view's current text, which the
                // caller has just set, for example to "Select Area/TP" or "Select Village".
                nagraplikalist.add(new Nagarpalika(area.getText().toString()));

                talukalist.removeAll(talukalist);
                talukalist.add(new Taluka("Select Taluka"));
                districtList.add(new District("Select District"));
                // A malformed entry ends the loop at that point, but the districts already added
                // stay in the list and the chain still continues.
                JSONObject jsonObject = null;
                try {
                    for (int i = 0; i < response.length(); i++) {
                        jsonObject = response.getJSONObject(i);
                        String dist = jsonObject.getString(KEY_District);
                        districtList.add(new District(dist));
                        districts.add(dist);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Chained here rather than started in parallel, so the taluka request reads the
                // lists only after they have been reset.
                loadtalukaDetails();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the loader is dismissed. The chain stops there, and the
                        // lists keep whatever they held before.
                        loadingDialog.dismiss();
                    }
                }
        );
        // Handed to MySingleton's request queue. The listener runs later on the main thread, after
        // this method has returned.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Last step of the chain. It fetches the areas for the district and taluka held in text and
     * talukatext and rebuilds nagraplikalist, starting with the area view's placeholder text.
     */
    private void loadnagarpalika() {
        String  url="http://jantri-data.example/Jantri/file.php?link=District/"+cat+"/"+text+"/"+talukatext;
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loadingDialog.dismiss();
                nagraplikalist.removeAll(nagraplikalist);
                JSONObject jsonObject = null;
                try {
                    // While no district is chosen, the response is ignored and the list holds only
                    // the placeholder.
                    if (dist.getText().equals("Select District")) {
                        nagraplikalist.add(new Nagarpalika(area.getText().toString()));
                    } else  {
                        nagraplikalist.add(new Nagarpalika(area.getText().toString()));
                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            String dist = jsonObject.getString(KEY_NAGARPALIKA);
                            nagraplikalist.add(new Nagarpalika(dist));
                            nagarpalikas.add(dist);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                }
        );
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Middle step of the chain. It fetches the talukas of the district in text, rebuilds
     * talukalist behind its placeholder, and then always calls loadnagarpalika.
     */
    private void loadtalukaDetails() {
        String    url="http://jantri-data.example/Jantri/file.php?link=District/"+cat+"/"+text;
        url = url.replaceAll(" ", "%20");
        JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                loadingDialog.dismiss();
                talukalist.removeAll(talukalist);
                JSONObject jsonObject = null;
                try {
                    // If the district view still shows its placeholder, the server entries are
                    // skipped, so only "Select Taluka" can be picked.
                    if (dist.getText().equals("Select District")) {
                        talukalist.add(new Taluka("Select Taluka"));
                    } else {
                        talukalist.add(new Taluka("Select Taluka"));
                        for (int i = 0; i < response.length(); i++) {
                            jsonObject = response.getJSONObject(i);
                            String taluka = jsonObject.getString(KEY_Taluka);
                            talukalist.add(new Taluka(taluka));
                            talukas.add(taluka);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on success even after a JSON error, so the area list is always rebuilt
                // after the taluka list.
                loadnagarpalika();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                    }
                }
        );
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Restores the radio button saved in "mypref", defaulting to corporation. Only the corporation
     * branch resets the three selector texts and starts loading.
     */
    private void retrivePreferences() {
        SharedPreferences getPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
        // Must run after the views are bound in onCreate, because every branch touches the radio
        // buttons and the corporation branch also writes to dist, area and talu.
        int selectedRadio = getPreferences.getInt(KEY_SAVED_RADIO, R.id.corporation);
        if (selectedRadio == R.id.corporation) {
            corporation.setChecked(true);
            dist.setText("Select District");
            area.setText("Select Area/TP");
            talu.setText("Select Taluka");
            cat=corporation.getText().toString();
            displayLoader();
            loadDistrictDetails();
        } else if (selectedRadio == R.id.nagarpalika){
            nagarpalika.setChecked(true);
        } else if (selectedRadio == R.id.rularagri) {
            rularagri.setChecked(true);
        }else if (selectedRadio == R.id.rularna){
            rularna.setChecked(true);
        }
    }

    /**
     * Reports whether an active network exists and is connected. A missing network and a present
     * but unconnected one both return false.
     */
    public  static  class CheckNetwork {
        private static final String TAG = CheckNetwork.class.getSimpleName();
        public static boolean isInternetAvailable(MainActivity context){
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null){
                Log.i(TAG,"no internet connection");
                return false;
            } else {
                if (networkInfo.isConnected()){
                    Log.i(TAG," internet connection available...");
                    return true;
                } else {
                    Log.i(TAG," internet connection");
                    return false;
                }
            }
        }
    }
    /**
     * Opens the PDF named after nagarpalikatext in the Jantri folder through a chooser. The file
     * is exposed through a FileProvider content URI under the authority package name +
     * ".provider", not as a raw path.
     */
    public void displaypdf(){
        //get files directory
        String path = Environment.getExternalStorageDirectory().toString();
        //select folder
        File directory = new File(path + "/Jantri" );

        //create directory if not exist
        if(!directory.exists()){
            directory.mkdirs();
        }

        // The same name rule is used by the download button, DownloadFileFromURL and the adapter
        // rows, so all four point to the same file.
        String filename = nagarpalikatext + ".pdf";
        File file = new File(directory,filename);

        //open file
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri pdfUri = FileProvider.getUriForFile(MainActivity.this, getApplicationContext()
                .getPackageName() + ".provider", file);
        target.setDataAndType( pdfUri, "application/pdf");
        // Read permission is added to both the target and the chooser intent so that whichever
        // viewer is picked can open the content URI.
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Intent intent = Intent.createChooser(target, "Open File");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
    /**
     * Handles the four category radio buttons. Each one resets the labels and placeholders, sets
     * cat from the button's label, shows the loader and restarts the district to taluka to area
     * chain.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Corporation uses "Area/Tp" as its area label; the other categories use "Nagarpalika"
            // or "Village". The placeholder strings set here are the exact values the download
            // button later compares against.
            case R.id.corporation:
                corporation.setChecked(true);
                districtLabel.setText("District");
                talukaLabel.setText("Taluka");
                areaLabel.setText("Area/Tp");
                dist.setText("Select District");
                area.setText("Select Area/TP");
                talu.setText("Select Taluka");
                cat=corporation.getText().toString();
                displayLoader();
                loadDistrictDetails();
                // The other three buttons are unchecked by hand so that exactly one category
                // appears selected.
                nagarpalika.setChecked(false);
                rularagri.setChecked(false);
                rularna.setChecked(false);
                // Persists the choice so that retrivePreferences restores the corporation category
                // and reloads it on the next launch.
                SharedPreferences sharedPreferences=getSharedPreferences("mypref", MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putInt(KEY_SAVED_RADIO, R.id.corporation);
                editor.commit();
                break;
            case R.id.nagarpalika:
                nagarpalika.setChecked(true);
                districtLabel.setText("District");
                talukaLabel.setText("Taluka");
                areaLabel.setText("Nagarpalika");
                dist.setText("Select District");
                area.setText("Select Nagarpalika");
                talu.setText("Select Taluka");
                cat=nagarpalika.getText().toString();
                displayLoader();
                loadDistrictDetails();
                corporation.setChecked(false);
                rularagri.setChecked(false);
                rularna.setChecked(false);
                break;
            case R.id.rularagri:
                rularagri.setChecked(true);
                districtLabel.setText("District");
                talukaLabel.setText("Taluka");
                areaLabel.setText("Village");
                dist.setText("Select District");
                talu.setText("Select Taluka");
                area.setText("Select Village");
                cat=rularagri.getText().toString();
                displayLoader();
                loadDistrictDetails();
                corporation.setChecked(false);
                nagarpalika.setChecked(false);
                rularna.setChecked(false);
                break;
            case R.id.rularna:
                rularna.setChecked(true);
                districtLabel.setText("District");
                talukaLabel.setText("Taluka");
                areaLabel.setText("Village");
                dist.setText("Select District");
                talu.setText("Select Taluka");
                area.setText("Select Village");
                cat=rularna.getText().toString();
                displayLoader();
                loadDistrictDetails();
                corporation.setChecked(false);
                rularagri.setChecked(false);
                nagarpalika.setChecked(false);
                break;
        }
    }
    /**
     * Binds the views, wires the category buttons, restores the saved category, then installs the
     * click handlers of the three selector views and the download and share buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before any lists are loaded, which gives the interstitial time to load before the
        // first download.
        LoadAdd();
        districtLabel = findViewById(R.id.textView);
        talukaLabel = findViewById(R.id.textView1);
        areaLabel = findViewById(R.id.textView2);
        area=findViewById(R.id.area_text);
        talu = findViewById(R.id.taluka_text);
        dist=findViewById(R.id.dist_text);
        corporation = findViewById(R.id.corporation);
        nagarpalika = findViewById(R.id.nagarpalika);
        rularagri = findViewById(R.id.rularagri);
        rularna = findViewById(R.id.rularna);
        Share=findViewById(R.id.share);
        Button download = findViewById(R.id.dnld);
        checkpermission();
        corporation.setOnClickListener(this);
        nagarpalika.setOnClickListener(this);
        rularagri.setOnClickListener(this);
        rularna.setOnClickListener(this);
        // Must come after the radio buttons and selector views are found, since it may check a
        // button and start the district request.
        retrivePreferences();


        // Opens a list dialog over districtList. The adapter wraps the live list, so whatever the
        // last response put there is what the user sees.
        dist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View dialog = layoutInflater.inflate(R.layout.serchnagar, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setView(dialog);
                // The shared list field is reassigned to this dialog's ListView, and the item
                // handler below reads the clicked entry from it.
                list=dialog.findViewById(R.id.listItems);
                districtAdapter=new DistrictAdapter(MainActivity.this,R.layout.district,R.id.district_spinnerText,districtList);
                list.setAdapter(districtAdapter);
                alert.setCancelable(false);

                alertDialog = alert.create();
                alertDialog.show();

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item's string form becomes the district path segment used by the
                        // taluka, area and PDF requests.
                        text = list.getItemAtPosition(i).toString();
                        dist.setText(text);
                        // Starts the taluka step without showing the loader; its response refills
                        // talukalist and then chains into loadnagarpalika.
                        loadtalukaDetails();
                        // When the placeholder is picked again, both dependent lists and their
                        // views are reset at once to the category's placeholders, before the
                        // request answers.
                        if (text.startsWith("Select District")){
                            nagraplikalist.removeAll(nagraplikalist);
                            talukalist.removeAll(talukalist);
                            if (corporation.isChecked()) {
                                talukalist.add(new Taluka("Select Taluka"));
                                talu.setText("Select Taluka");
                                nagraplikalist.add(new Nagarpalika("Select Area/TP"));
                                area.setText("Select Area/TP");
                            } else if (nagarpalika.isChecked()){
                                talukalist.add(new Taluka("Select Taluka"));
                                talu.setText("Select Taluka");
                                nagraplikalist.add(new Nagarpalika("Select Nagarpalika"));
                                area.setText("Select Nagarpalika");
                            } else if (rularna.isChecked()){
                                talukalist.add(new Taluka("Select Taluka"));
                                talu.setText("Select Taluka");
                                nagraplikalist.add(new Nagarpalika("Select Village"));
                                area.setText("Select Village");
                            } else if (rularagri.isChecked()){
                                talukalist.add(new Taluka("Select Taluka"));
                                talu.setText("Select Taluka");
                                nagraplikalist.add(new Nagarpalika("Select Village"));
                                area.setText("Select Village");

                            }
                        }
                                // Closes the dialog after every pick, placeholder included.
                                alertDialog.cancel();
                            }

                });
                // Allows closing by tapping outside, even though setCancelable(false) blocked the
                // back button.
                alertDialog.setCanceledOnTouchOutside(true);
            }

        });
        // Same dialog pattern as the district selector, over talukalist. A pick stores talukatext
        // and reloads only the area list.
        talu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog;
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View dialog = layoutInflater.inflate(R.layout.serchnagar, null);
                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                alert.setView(dialog);
                list=dialog.findViewById(R.id.listItems);
                talukaAdapter=new TalukaAdapter(MainActivity.this,R.layout.taluka_list,R.id.talukaSpinnerText,talukalist);
                list.setAdapter(talukaAdapter);
                alert.setCancelable(false);
                alertDialog = alert.create();
                alertDialog.show();
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        talukatext = list.getItemAtPosition(i).toString();
                        talu.setText(talukatext);
                        loadnagarpalika();
                        // Picking the taluka placeholder leaves just the category's area
                        // placeholder in the area list and view.
                        if (talukatext.startsWith("Select Taluka")) {
                            nagraplikalist.removeAll(nagraplikalist);
                            if (corporation.isChecked()) {
                                nagraplikalist.add(new Nagarpalika("Select Area/TP"));
                                area.setText("Select Area/TP");
                            } else if (nagarpalika.isChecked()) {
                                nagraplikalist.add(new Nagarpalika("Select Nagarpalika"));
                                area.setText("Select Nagarpalika");
                            } else if (rularna.isChecked()) {
                                nagraplikalist.add(new Nagarpalika("Select Village"));
                                area.setText("Select Village");
                            } else if (rularagri.isChecked()) {
                                nagraplikalist.add(new Nagarpalika("Select Village"));
                                area.setText("Select Village");
                            }
                        }
                        alertDialog.cancel();
                    }
                });
                alertDialog.setCanceledOnTouchOutside(true);
            }
        });

        // Opens a searchable dialog over nagraplikalist. A tap stores the area in nagarpalikatext
        // and shows it in the area view. OK or an outside tap closes the dialog without changing
        // anything.
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                View dialog = layoutInflater.inflate(R.layout.searchable_list_dialog,null);
                builder.setView(dialog);
                list=dialog.findViewById(R.id.listItems);
                final SearchView searchView=dialog.findViewById(R.id.search);
                // A new adapter is made each time the dialog opens, so a filter left over from a
                // previous search does not carry over.
                final ListViewAdapter areaAdapter=new ListViewAdapter(MainActivity.this,R.layout.listlayout,R.id.nagarpalikaSpinnerText,nagraplikalist);
                list.setAdapter(areaAdapter);
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        nagarpalikatext = list.getItemAtPosition(position).toString();
                        area.setText(nagarpalikatext);
                        alertDialog.cancel();
                    }
                });

                // Posted so it runs after the list has been laid out, when the visible positions
                // are known. The search box is shown only if more entries exist than fit. For
                // example, 20 areas with rows 0 to 7 visible gives 19 > 7, so it is shown, while 4
                // areas with rows 0 to 3 visible gives 3 > 3 false, so it is hidden.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        int listViewItemCount = areaAdapter.getCount();
                        int listViewLastVisibleItem = list.getLastVisiblePosition();
                        int listViewFirstVisibleItem = list.getFirstVisiblePosition();
                        int listViewVisibleItems = listViewLastVisibleItem - listViewFirstVisibleItem;

                        if (listViewItemCount-1 > listViewVisibleItems) {
                            searchView.setVisibility(View.VISIBLE);
                        } else {
                            searchView.setVisibility(View.GONE);
                        }
                    }
                });

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        // Submitting clears the filter, so the full list returns; typing filters
                        // it as the text changes.
                        areaAdapter.getFilter().filter(null);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        areaAdapter.getFilter().filter(newText);
                        return true;
                    }
                });
                alertDialog.setCanceledOnTouchOutside(true);
            }
        });

        // Shows the interstitial if it is ready, then requires a connection and a real selection
        // in all three views. It then opens the cached PDF or downloads it first.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                if (CheckNetwork.isInternetAvailable(MainActivity.this)) {

                    //get file path
                    String path = Environment.getExternalStorageDirectory().toString();
                    // The Jantri folder on external storage is where DownloadFileFromURL saves
                    // files and where displaypdf and the adapter rows look for them.
                    File directory = new File(path + "/Jantri" );

                    //check if not selected
                    if (dist.getText().equals("Select District")){
                        Toast.makeText(context.getApplicationContext(),"Select District",Toast.LENGTH_LONG).show();
                    } else    if (talu.getText().equals("Select Taluka")){
                        Toast.makeText(context.getApplicationContext(),"Select Taluka",Toast.LENGTH_LONG).show();
                    } else    if (area.getText().equals("Select Area/TP")){
                        Toast.makeText(context.getApplicationContext(),"Select Area/Tp",Toast.LENGTH_LONG).show();
                    } else    if (area.getText().equals("Select Nagarpalika")){
                        Toast.makeText(context.getApplicationContext(),"Select Nagarpalika",Toast.LENGTH_LONG).show();
                    } else    if (area.getText().equals("Select Village")){
                        Toast.makeText(context.getApplicationContext(),"Select Village",Toast.LENGTH_LONG).show();
                    } else    if (area.getText().equals("Select Village")){
                        Toast.makeText(context.getApplicationContext(),"Select Village",Toast.LENGTH_LONG).show();
                    } else

                    {
                        //create directory if not exist
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        //create file
                        String filename = nagarpalikatext + ".pdf";
                        // The local file is named after the area alone, without the category,
                        // district or taluka.
                        File file = new File(directory, filename);

                        //open file if exist
                        if (file.exists()) {
                            // A file already on disk is opened directly, with no network request.
                            displaypdf();
                        } else {
                            Log.i("nagr", nagarpalikatext);
                            // The area name is percent-encoded with Uri.encode, while the
                            // category, district and taluka segments only get spaces replaced on
                            // the next line.
                            String url = "http://jantri-data.example/Jantri/District/" + cat + "/" + text + "/" + talukatext + "/" + Uri.encode(nagarpalikatext) + ".pdf";
                            url = url.replaceAll(" ", "%20");
                            Log.i("url", url);
                            new DownloadFileFromURL().execute(url);
                        }
                    }
                } else{
                    Toast.makeText(context.getApplicationContext(),"No Internet Connection", 1000).show();
                }
            }


        });

        // Shares a plain-text message with the app name and a store link built from this package
        // name through any app that accepts ACTION_SEND.
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String app = getPackageName();
                String app_name = getResources().getString(R.string.app_name);
                String shareText = app_name + " \n Download Now This #App On #Google #Play #Store\n  https://play.google.com/store/apps/details?id=" + app;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, app_name);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(intent);
            }
        });

    }

    /**
     * Builds the managed download dialog when showDialog(progress_bar_type) is called. The dialog
     * is kept in pDialog so onProgressUpdate can move its bar across 0 to 100.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Cancelable, unlike the loading dialog, but cancelling only hides it and leaves
                // the background download running.
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Downloads one PDF URL into the Jantri folder on a background thread, reports percentage
     * progress to pDialog, and on completion opens the file or shows a failure toast.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the progress dialog is visible
            // before any bytes arrive.
            showDialog(progress_bar_type);
        }

        /**
         * Returns the URL on success and null on any failure. onPostExecute relies on this to
         * choose between opening the file and showing "Download Failed".
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File file = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the first URL is used, and it is opened twice: once to read the content
                // length and once through openStream for the data.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream(),
                        8192);



                String path = Environment.getExternalStorageDirectory().toString();
                File directory = new File(path + "/Jantri" );

                //create directory if not exist
                if(!directory.exists()){
                    directory.mkdirs();
                }

                String filename = nagarpalikatext + ".pdf";
                file = new File(directory,filename);
                // Refuses to write when the area name would place the file outside the Jantri
                // folder.
                if (!isInsideDirectory(directory, file)) {
                    input.close();
                    throw new IOException("Invalid file name: " + filename);
                }
                // Opening a FileOutputStream replaces any existing file, which is how the refresh
                // action in the adapter rows downloads again over the old copy.
                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;

                // read returns -1 at the end of the stream; each chunk of up to 1024 bytes is
                // counted before it is written.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lenghtOfFile > 0) {
                        // The total is a long, so total * 100 cannot overflow for large files. For
                        // example, 300000 bytes of 1200000 gives 30000000 / 1200000 = 25. When the
                        // server gives no length (-1), no progress is published.
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A non-null result signals success to onPostExecute.
                return f_url[0];

            } catch (Exception e) {
                // Any exception, including the name check above, ends here. If the output stream
                // was opened, the partly written file is deleted so it does not later count as a
                // cached download.
                Log.e("Error: ", String.valueOf(e));
                // close the streams and drop a partly written file
                try {
                    if (output != null) {
                        output.close();
                        file.delete();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }
            }

            return null;
        }

        /**
         * Runs on the main thread with the percentage string published in doInBackground.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the main thread. It dismisses the managed progress dialog, then opens the PDF
         * through displaypdf, which uses the current nagarpalikatext.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the download has ended
            dismissDialog(progress_bar_type);
            // open the downloaded pdf, or tell that the download failed
            if (file_url != null) {
                displaypdf();
            } else {
                Toast.makeText(context.getApplicationContext(),"Download Failed",Toast.LENGTH_LONG).show();
            }


        }

    }


    /**
     * Adapter for the area dialog. It shows each entry with a download icon, hides that icon for
     * placeholder rows, and shows a refresh button when the PDF already exists locally.
     */
    public class ListViewAdapter extends BaseAdapter implements Filterable {
        Context c;
        ArrayList<Nagarpalika> areas;
        /**
         * Keeps the unfiltered list the adapter was created with; FilterHelper always searches
         * this list, while areas holds what is currently displayed.
         */
        public ArrayList<Nagarpalika> currentList;
        int spinnerText;
        FilterHelper filterHelper;
        int resource;

        public ListViewAdapter(MainActivity c, int resource,int spinnerText, ArrayList<Nagarpalika> areas) {
            this.c = c;
            this.areas = areas;
            this.currentList=areas;
            this.resource=resource;
            this.spinnerText=spinnerText;
        }



        @Override
        public int getCount() {
            // Counts the displayed list, which after filtering is the filtered copy.
            return areas.size();
        }

        @Override
        public Object getItem(int i) {
            return areas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so the icons and click handler always match the
            // entry at position i.
            final View row = LayoutInflater.from(c).inflate(R.layout.listlayout, parent, false);

            //get current item to be displayed
            Nagarpalika currentItem = (Nagarpalika) getItem(i);

            //get the textview of the row layout and set the name
            TextView nameTxt = row.findViewById(R.id.nagarpalikaSpinnerText);
            // The views are stored in the activity's shared imageView and imageView2 fields and
            // are overwritten by each row that is built.
            imageView = row.findViewById(R.id.imageView);
            imageView2 = row.findViewById(R.id.imageView2);
            nameTxt.setText(currentItem.getNagarpalika());
            // The hint comes from index 0 of the shared area list, which is the category
            // placeholder.
            nameTxt.setHint(nagraplikalist.get(0).getNagarpalika());
            // Placeholder rows have nothing to download, so their download icon is hidden.
            if (nameTxt.getText().equals("Select Area/TP")) {
               imageView.setVisibility(View.GONE);
            } else
            if (nameTxt.getText().equals("Select Nagarpalika")) {
                imageView.setVisibility(View.GONE);
            } else
            if (nameTxt.getText().equals("Select Village")) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            String path = Environment.getExternalStorageDirectory().toString();
            File directory = new File(path + "/Jantri" );

            //create directory if not exist
            if(!directory.exists()){
                directory.mkdirs();
            }

            //create file
            String filename = currentItem.getNagarpalika() + ".pdf";

            // Captured as a final local so the refresh handler downloads this row's area even
            // after nagarpalikatext changes.
            final String nagarpalikaName = currentItem.getNagarpalika();
            Log.i("url", filename);
            File file = new File(directory,filename);

            // The presence of the file decides the row's look: a green download icon plus a
            // refresh button.
            if (file.exists()) {
                imageView.setImageResource(R.drawable.ic_greendownload);
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.ic_refresh);
            }

            // Asks for confirmation, then downloads this row's area again with the same URL scheme
            // as the download button. The new file overwrites the old one and is opened when the
            // task finishes.
            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("You are downloding again. Would you like to continue?");
                    builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Set before the task runs because DownloadFileFromURL and displaypdf
                            // both build the file name from nagarpalikatext.
                            nagarpalikatext = nagarpalikaName;
                            String url = "http://jantri-data.example/Jantri/District/" + cat + "/" + text + "/" + talukatext + "/" + Uri.encode(nagarpalikatext) + ".pdf";
                            url = url.replaceAll(" ", "%20");
                            Log.i("url", url);
                            new DownloadFileFromURL().execute(url);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    android.support.v7.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            return row;
        }
        /**
         * Creates the filter only once, on first use, so it stays tied to the list the adapter
         * started with.
         */
        @Override
        public Filter getFilter() {
            if(filterHelper==null)
            {
                filterHelper=new FilterHelper(currentList,this,c);
            }

            return filterHelper;
        }
        /**
         * Redraws the list after setAreas has swapped the displayed data.
         */
        public void refresh(){
            notifyDataSetChanged();
        }
        public void setAreas(ArrayList<Nagarpalika> areas){
            this.areas = areas;
        }

    }
    /**
     * Case-insensitive substring filter over the adapter's original area list. The result replaces
     * what the adapter displays.
     */
    class FilterHelper extends Filter {
        ArrayList<Nagarpalika> currentList;
        ListViewAdapter adapter;
        Context c;
        public FilterHelper(ArrayList<Nagarpalika> currentList,ListViewAdapter adapter,Context c){
            this.currentList=currentList;
            this.adapter=adapter;
            this.c=c;
        }
        /**
         * A null or empty query returns the whole original list. Otherwise both sides are
         * upper-cased before comparing, so "sur" and "SUR" both match an entry "Surat".
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            //check if constraint valid
            if(charSequence != null && charSequence.length()>0){

                //change to upper
                charSequence=charSequence.toString().toUpperCase();

                //store our filtered list
                ArrayList<Nagarpalika> filteredList=new ArrayList<>();

                // The loop reads the original list, not the displayed one, so narrowing and then
                // widening a query works from the full set each time.
                for(int i =0; i< currentList.size(); i++){

                    Nagarpalika item = currentList.get(i);
                    if(item.getNagarpalika().toUpperCase().contains(charSequence)){
                        filteredList.add(item);
                    }
                }
                results.count=filteredList.size();
                results.values=filteredList;


            }else {
                results.count=currentList.size();
                results.values=currentList;
            }
            return results;
        }

        //run on ui thread
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread. It swaps in the filtered list and refreshes the view.
            adapter.setAreas((ArrayList<Nagarpalika>)filterResults.values);
            adapter.refresh();
        }
    }
}
