/*
 * Loads a device's location history for the start and end times passed in the launching intent,
 * draws the whole route on a Google map and replays it by moving one car marker point by point.
 * onCreate starts the history request, and onWebServiceReceive fills the shared point list, draws
 * the line and sets the play seek bar's range to the list indices. Every seek bar change calls
 * moveToPoint, which rebuilds the marker for that index. While the play box is checked, a thread
 * started in onResume posts ticks to a Handler that advance the seek bar by one; onPause unchecks
 * play and interrupts that thread.
 */
package com.fw.gps.yiwenneutral.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Location;
import com.fw.gps.nht.R;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends FragmentActivity  implements WebService.WebServiceListener,GoogleMap.OnCameraChangeListener{

    /**
     * Points in the order the server returned them; a seek bar progress value is used directly as
     * an index here.
     */
    private List<Location> list;
    private GoogleMap mMap;
    private Button button_back;

    /**
     * The single marker for the current point; moveToPoint removes it and adds a new one on each
     * move.
     */
    private Marker markerCar;
    private View markerView;
    private String start,end;
    private CheckBox  checkBox_play;
    private SeekBar seekBar_play,seekBar_speed;
    /**
     * Only the first moveToPoint sets zoom level 15; later moves pan and keep the user's zoom.
     */
    private boolean isFirst=true;
    private Thread playThread=null;
    private Polyline thePolyline;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        start=getIntent().getStringExtra("start");
        end=getIntent().getStringExtra("end");
        list= new LinkedList<Location>();
        setContentView(R.layout.devicehistoryviewg);
        button_back= (Button) findViewById(R.id.mylocation_button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceHistoryViewG.this.finish();
            }
        });
        checkBox_play= (CheckBox) findViewById(R.id.checkBox_play);
        checkBox_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking play at the last point rewinds to 0, and that setProgress call already
                // moves the marker through onProgressChanged. The bar is disabled while playing so
                // only the ticks move it.
                if(checkBox_play.isChecked()){
                    if(seekBar_play.getProgress()>=seekBar_play.getMax()){
                        seekBar_play.setProgress(0);
                    }
                    seekBar_play.setEnabled(false);
                }else{
                    seekBar_play.setEnabled(true);
                }
            }
        });
        seekBar_play= (SeekBar) findViewById(R.id.seekBar_play);
       seekBar_speed= (SeekBar) findViewById(R.id.seekBar_Speed);
        seekBar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress calls from the Handler and from
                // onWebServiceReceive, so every progress change redraws the marker.
                moveToPoint(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        CheckBox checkBox_maptype=(CheckBox)findViewById(R.id.checkBox_maptype);
        checkBox_maptype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (((CheckBox)findViewById(R.id.checkBox_maptype)).isChecked()){
                    mMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE);
                }else{
                    mMap.setMapType( GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });

        GetData();
    }

    /**
     * Called from every onResume, but sets up listeners only on the first call that gets a
     * non-null map, because mMap stays set afterwards.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // The adapter shows the marker title, which moveToPoint fills with the point's details.
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
       mMap.getUiSettings().setMyLocationButtonEnabled(false);
       mMap.setOnCameraChangeListener(this);
    }
    /**
     * Asks for up to 10000 points for the selected device in the user's time zone, including LBS
     * fixes. The reply arrives in onWebServiceReceive under id 0.
     */
    private void GetData(){
        list.clear();
        WebService ws = new WebService(DeviceHistoryViewG.this, 0, true, "GetDevicesHistory");
        HashMap<String, Object> property = new HashMap<String, Object>();
        property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
        property.put("StartTime", start);
        property.put("EndTime", end);
        property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
        property.put("ShowLBS", 1);
        property.put("MapType", "Google");
        property.put("SelectCount", 10000);
        ws.addWebServiceListener(this);
        ws.SyncGet(property);
    }
    @Override
    protected void onPause() {
        // Unchecking play first stops the Handler from advancing, then the tick thread is ended.
        checkBox_play.setChecked(false);
        if(playThread!=null){
            playThread.interrupt();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        // The thread posts a tick whether or not play is checked; the Handler decides whether to
        // advance. The interrupt from onPause breaks the sleep and ends the loop through the
        // catch.
        playThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        mhandler.sendEmptyMessage(0);
                            // Delay in ms is 20 * 2^((100 - p) / 100 * 5) for speed progress p: p
                            // = 100 gives 20, p = 50 gives about 113, p = 0 gives 640.
                            Thread.sleep((long) (20 * Math.pow(2, (100 - seekBar_speed.getProgress()) / 100.0 * 5.0)));
                    }
                } catch (InterruptedException ex) {
                        ex.printStackTrace();
                }

            }
        });
        playThread.start();
        setUpMapIfNeeded();
        super.onResume();
    }

    // While playing, advance the seek bar by one point per tick
     private  Handler mhandler = new Handler(){
         // Runs on the thread that created the activity, so it can touch the views. Unchecking
         // play at the last point also re-enables the seek bar through the checkbox listener.
         public  void handleMessage(Message msg) {
               try{
                   if (checkBox_play.isChecked()){
                       if (seekBar_play.getProgress() <seekBar_play.getMax()){
                           seekBar_play.setProgress(seekBar_play.getProgress()+1);
                       }else{
                           checkBox_play.setChecked(false);
                       }
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
             }
         };
    @Override
    public void onWebServiceReceive(String WebServiceName, int WebServiceId,
                                    String WebData) {
        try {
            JSONObject json = new JSONObject(WebData);
            // Cleared before parsing, so a reply fully replaces earlier data, and a non-zero state
            // leaves the list empty, which shows a message and closes the screen.
            list.clear();
            int state = json.getInt("state");
            if (state == 0) {
                JSONArray array = json.getJSONArray("devices");

                int j = array.length();
                for (int i = 0; i < j; ++i) {
                    JSONObject object = array.getJSONObject(i);
                    Location l = new Location();

                    l.deviceid = AppData.GetInstance(this).getSelectedDevice();
                    l.name = AppData.GetInstance(this).getSelectedDeviceName();
                    l.time = object.getString("pt");
                    l.lng = Double.parseDouble(object.getString("lng"));
                    l.lat = Double.parseDouble(object.getString("lat"));
                    l.course = object.getString("c");
                    l.speed = Double.parseDouble(object.getString("s"));
                    // intStatus 2 marks a stopped point and 1 a moving one; moveToPoint passes it
                    // with the course to CaseData.returnIconInt to pick the icon.
                    l.isStop = object.getInt("stop")==1;
                    // Fix source code: moveToPoint shows 0 as LBS, 1 as GPS and 2 as WIFI, and no
                    // label for other values.
                    l.isGPS=object.getInt("g");
                    l.StopTime = object.getString("stm");
                    if (l.isStop){
                        l.intStatus =2;
                    }else{
                        l.intStatus =1;
                    }
                    list.add(l);


                }

            }
            if (list.size() == 0) {
                Toast.makeText(this, R.string.no_result, 3000).show();
                this.finish();
            }else{
                drawLine();
                seekBar_play.setProgress(0);
                // Max is size - 1 so each progress value is a valid index: 250 points give
                // progress 0 to 249.
                seekBar_play.setMax(list.size()-1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_result, 3000).show();
            this.finish();
        }

    }
   /**
    * Indexes outside the list are ignored. The marker view, icon and name come from map_item_g,
    * and are turned into a bitmap because a marker takes an image, not a view.
    */
   private  void moveToPoint(int i){
       if (list.size()>0 && i >=0 && i < list.size()){
           LatLng p =  new LatLng(list.get(i).lat, list.get(i).lng);
           Drawable image = getResources().getDrawable(
                   CaseData.returnIconInt(Integer.parseInt(list.get(i).course),list.get(i).intStatus ));
           markerView = getLayoutInflater().inflate(R.layout.map_item_g,
                   null);
           TextView t = (TextView) markerView
                   .findViewById(R.id.textView_map_item);
           ImageView imageView = (ImageView) markerView
                   .findViewById(R.id.imageView_map_item);
           imageView.setImageDrawable(image);
           t.setText(list.get(i).name);
           markerView.setTag(i);
           String strLocation="";
           switch (list.get(i).isGPS){
               case 0:
                   strLocation="LBS";
                   break;
               case 1:
                   strLocation="GPS";
                   break;
               case 2:
                   strLocation="WIFI";
                   break;
           }
           String viewText=list.get(i).name + " "  + strLocation+ "\n" + list.get(i).time ;
           viewText=viewText+ "\n"+ getResources().getString(R.string.speed)+ ":"+list.get(i).speed+ "Km/h  "+getResources().getString(R.string.course)+":"+ getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(i).course)));
           if(list.get(i).isStop)
           {
               // StopTime is in minutes. For 1565: day = 1, hour = (1565 - 1440) / 60 = 2, minute
               // = 1565 - 1440 - 120 = 5. Hours are shown when either hours or days are non-zero,
               // so 1440 gives 1 day 0 hours 0 minutes.
               int day =Integer.parseInt(list.get(i).StopTime)/1440;
               int hour=(Integer.parseInt(list.get(i).StopTime)- day*24*60)/60;
               int minute=Integer.parseInt(list.get(i).StopTime)-day*24*60-hour*60;
               viewText =viewText + "\n" +  getResources().getString(R.string.parkingTime)+ ":"+(day>0?day+getResources().getString(R.string.day):"")+ ((hour>0||day>0)?(hour+getResources().getString(R.string.hour)):"")+minute+getResources().getString(R.string.minute);
           }

           Bitmap bitmap = convertViewToBitmap(markerView);
           // The previous marker is removed before the new one is added.
           if (markerCar != null) {
               markerCar.remove();
           }
           // The x anchor puts the point half an icon width in from the bitmap's left edge. An
           // icon 40 px wide in a 120 px bitmap gives 20 / 120, about 0.17. The info window sits
           // on the top edge at the same x.
           markerCar = mMap
                   .addMarker(new MarkerOptions().position(p)
                           .title(viewText)
                           .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                           .anchor(image.getIntrinsicWidth() / 2f / bitmap.getWidth(), 0.5f)
                           .infoWindowAnchor(image.getIntrinsicWidth() / 2f / bitmap.getWidth(), 0.0f));
           if(isFirst){
               isFirst=false;
               mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p,15));
           }else{
               mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
           }

           // Opens the title window without a tap; onCameraChange reopens it after the moveCamera
           // calls above.
           markerCar.showInfoWindow();
       }

    }
    /**
     * The earlier line is hidden, not removed, before the full route is drawn again in list order.
     */
    public void drawLine() {
        if (thePolyline != null){
            thePolyline.setVisible(false);
        }
        int color = Color.rgb(0,255,51);

        final PolylineOptions pOptions = new PolylineOptions();
        for (int i = 0; i < list.size(); i++) {
            pOptions.add(
                    new LatLng(list.get(i).lat, list.get(i).lng)
            );
        }
        thePolyline = mMap.addPolyline(pOptions.color(color).width(5));
    }
    public static Bitmap convertViewToBitmap(View view) {
        // Unspecified specs let the view take its natural size; layout at that size is needed
        // before the drawing cache holds any pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (markerCar != null){
            markerCar.showInfoWindow();
        }
    }

    /**
     * One pop_view instance is inflated once and reused for every marker. Because getInfoWindow
     * returns a view, the map uses it as the whole window, with the title as its only text.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View mWindow;

        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, mWindow);
            return mWindow;
        }

        private void render(Marker marker, View view) {

                TextView titleUi = ((TextView) view.findViewById(R.id.textcache));
                titleUi.setText(marker.getTitle());

        }
    }

}
