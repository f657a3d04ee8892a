/*
 * Runs the main screen for one user's alarm host. onCreate takes the user name from the starting
 * intent's "bd" bundle, loads that user's host number and device password through DBUtil, shows
 * them in a side drawer and builds three ViewPager pages with matching title tabs. The first
 * page's buttons and grid send command strings through SendMess.send on short background threads
 * while a shared progress dialog is shown, and the other two pages' lists open further screens or
 * dialogs, each handed the user name. A broadcast receiver, registered for two actions, reloads
 * the user record and replaces the shown values and the password and host number that later
 * commands use. Pressing back twice within two seconds leaves the screen.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.Utils.ViewAdapter;
import com.selbenix.moudle.g19.adapter.GridItemAdapter;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.moudle.g19.opera.CIDDialog;
import com.selbenix.moudle.g19.opera.DisarmMessDialog;
import com.selbenix.moudle.g19.opera.DisarmingUploadDialog;
import com.selbenix.moudle.g19.opera.ReplyMessDialog;
import com.selbenix.moudle.g19.opera.SoundTimeDialog;
import com.selbenix.moudle.g19.opera.SystemTimeDialog;
import com.selbenix.moudle.g19.opera.VibrateDialog;
import com.selbenix.runtimepermissions.PermissionsManager;
import com.selbenix.runtimepermissions.PermissionsResultAction;
import com.selbenix.w183.R;
import com.utils.SDKUtils;
import com.utils.SendMess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageActivity extends Activity {
    /**
     * Kept as fields, unlike the user name label, because broadcastReceiver rewrites these two
     * labels whenever the stored password or host number changes.
     */
    private TextView  hostnu_broad;
    private TextView password_broad;
    /**
     * Drawer panel that the title-bar menu button opens through mDrawerLayout.openDrawer.
     */
    RelativeLayout left;
    private DrawerLayout mDrawerLayout = null;
    private ViewPager viewPager;
    private TextView tv_chat, tv_find, tv_address;
    /**
     * One dialog shared by every command button. It is built at the end of onCreate, after the
     * pages, which works because the click listeners only read the field when tapped.
     */
    private ProgressDialog pDialog;
    /**
     * Loaded from the database in onCreate and replaced by broadcastReceiver. Each command thread
     * reads it when it runs, so a change reaches every later command.
     */
    private String upasswordString;//设备密码
    DBUtil dbUtil;
    UserBean userbean;
    // 按两次退出
    private boolean isExit = false;
    /**
     * Second argument of every SendMess.send call. Like the password, it is refreshed by
     * broadcastReceiver and read at send time.
     */
    private String hostnumString;//主机号
    /**
     * Key for the DBUtil user lookups here and in the receiver, and the one value passed on to
     * every screen or dialog this activity opens.
     */
    private String nameString;//用户名

    /**
     * 功能网格的图标
     */
    private int[] images = null;
    /**
     * getfindView assigns this first and getaddressView overwrites it, so after onCreate it holds
     * the third page's adapter. Each ListView keeps its own reference, so both lists keep working.
     */
    private SimpleAdapter adapter;
    /**
     * Created on the main thread, so messages posted from the third page's list run startActivity
     * on the main looper on a later pass instead of inside the click callback.
     */
    Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 opens SetTelecontrollerList and what 1 opens SetDefenceList. Both put the
            // user name under "name" in a Bundle stored as the "bd" extra. Any other what value
            // does nothing.
            switch(msg.what){
                case 0:
                    Intent slist1 = new Intent(MainPageActivity.this, SetTelecontrollerList.class);
                    Bundle bd1 = new Bundle();
                    bd1.putString("name", nameString);
                    slist1.putExtra("bd", bd1);
                    startActivity(slist1);
                    break;
                case 1:
                    Intent alist1= new Intent(MainPageActivity.this, SetDefenceList.class);
                    Bundle bd2 = new Bundle();
                    bd2.putString("name", nameString);
                    alist1.putExtra("bd", bd2);
                    startActivity(alist1);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g19_main);
        // Both callbacks are empty, so the screen is built the same way whether permissions are
        // granted or denied.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(MainPageActivity.this, new PermissionsResultAction() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(String permission) {

            }
        });
        dbUtil = new DBUtil(MainPageActivity.this);
        Intent intent =this.getIntent();
        // Precondition: the launching intent must carry a Bundle under "bd". Without it bd is null
        // and the next line throws, so the screen never builds.
        Bundle bd=intent.getBundleExtra("bd");
        nameString=bd.getString("name");
        userbean = new UserBean(nameString);
        // The lookup result replaces the bean that only held the name, and the next two lines take
        // the host number and password from it.
        userbean = dbUtil.selectUser(userbean);
        hostnumString=userbean.getHostnumString();
        upasswordString=userbean.getPasswordString();
        mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        left = (RelativeLayout) findViewById(R.id.left);
        TextView username_broad = (TextView) findViewById(R.id.username_broad);
        hostnu_broad = (TextView) findViewById(R.id.hostnu_broad);
        password_broad=(TextView) findViewById(R.id.password_broad);
        TextView changeuser = (TextView) findViewById(R.id.changeuser);
        TextView changehostnum = (TextView) findViewById(R.id.changehostnum);
        TextView changeWifi = (TextView) findViewById(R.id.changeWifi);
        // Each label is a localized prefix followed by the raw value, so with the host number 100
        // and a prefix string "Host:" the label would read "Host:100".
        username_broad.setText(getResources().getText(R.string.username)+nameString);
        hostnu_broad.setText(getResources().getText(R.string.host_number)+hostnumString);
        password_broad.setText(getResources().getText(R.string.password_g19)+upasswordString);
        //注册广播
        IntentFilter filter_main = new IntentFilter(SysPasswordActivity.action);
        // The same receiver is registered a second time below for ChangeHostnumActivity's action,
        // so a broadcast from either screen triggers one reload. The single unregisterReceiver in
        // onDestroy removes both filters.
        this.registerReceiver(broadcastReceiver, filter_main);
        IntentFilter filter_main1 = new IntentFilter(ChangeHostnumActivity.action);
        this.registerReceiver(broadcastReceiver, filter_main1);
        // Switching user starts the login screen and finishes this activity, so returning from
        // there does not come back to the old user's page.
        changeuser.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPageActivity.this,
                        loginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // ChangeHostnumActivity receives both the current host number and the name. Its broadcast
        // brings the updated value back through broadcastReceiver.
        changehostnum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent changeinstall1 = new Intent(MainPageActivity.this, ChangeHostnumActivity.class);
                Bundle bd1 = new Bundle();
                bd1.putString("hostnum", hostnumString);
                bd1.putString("name", nameString);
                changeinstall1.putExtra("bd", bd1);
                startActivity(changeinstall1);
            }
        });
        changeWifi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the next screen from SDKUtils.decideLoginWay. A positive result opens
                // MainActivity with the NeedLogin flag, and any other result opens LoginActivity.
                // In both cases this activity finishes.
                if (SDKUtils.decideLoginWay(MainPageActivity.this) > 0) {
                    Intent LoginIntent1 = new Intent(
                            MainPageActivity.this, MainActivity.class);
                    LoginIntent1.putExtra("NeedLogin", true);
                    startActivity(LoginIntent1);
                } else {
                    Intent LoginIntent1 = new Intent(
                            MainPageActivity.this, LoginActivity.class);
                    startActivity(LoginIntent1);
                }
                finish();
            }
        });
        // The empty listener still makes the drawer panel clickable, so taps on its blank area
        // stop there instead of reaching the page behind it.
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ImageButton home = (ImageButton) findViewById(R.id.title_bar_menu_btn);
        home.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mDrawerLayout.openDrawer(left);
            }
        });
        tv_chat = (TextView) findViewById(R.id.tv_title1);
        tv_find = (TextView) findViewById(R.id.tv_title2);
        tv_address = (TextView) findViewById(R.id.tv_title3);
        tv_chat.setOnClickListener(listener);
        tv_find.setOnClickListener(listener);
        tv_address.setOnClickListener(listener);
        // Order here fixes the page indexes: 0 is the function page, 1 the frequently used list, 2
        // the settings list. The tab listener and onPageSelected rely on these indexes.
        List<View> views = new ArrayList<View>();
        views.add(getchatView());
        views.add(getfindView());
        views.add(getaddressView());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewAdapter pagerAdapter = new ViewAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        // Returning false leaves the event unconsumed, so the ViewPager still handles swipes
        // itself.
        viewPager.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressWarnings("deprecation")
            @Override
            public void onPageSelected(int position) {
                // Highlights the tab for the selected page and greys the other two. Because these
                // are separate TextViews, any page added later needs its own branch here.
                if (position == 0) {
                    tv_chat.setBackgroundColor(getResources().getColor(R.color.new_style_w1));
                    tv_find.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    tv_address.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                } else if (position == 1) {
                    tv_chat.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    tv_find.setBackgroundColor(getResources().getColor(R.color.new_style_w1));
                    tv_address.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                } else if (position == 2) {
                    tv_chat.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    tv_find.setBackgroundColor(getResources().getColor(R.color.darker_gray));
                    tv_address.setBackgroundColor(getResources().getColor(R.color.new_style_w1));
                }
            }
        });
        // The dialog is only configured here. Each command handler shows it right before starting
        // its thread.
        pDialog=new ProgressDialog(MainPageActivity.this);
        pDialog.setMessage(getString(R.string.sending_mess));
    }
    /**
     * 头标点击监听
     */
    OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps each tab to the page index set by the order of the views list in onCreate.
            // Clicks from other views fall through without effect.
            switch (v.getId()) {
                case R.id.tv_title1:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_title2:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_title3:
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    };
    // 按两次退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First press: the flag is set, a toast appears and false is returned without calling
        // super, so the activity stays open. A second press while the flag is still set goes to
        // super, which handles back normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.again_to_exit),
                    Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms after the first press on a Handler of the main thread, closing
                    // the window for the second press. For example, presses at 0 ms and 1500 ms
                    // exit, but presses at 0 ms and 2500 ms only show the toast twice.
                    isExit = false;

                }
            }, 2000);
            return false;
        }
        // Keys other than back, and a back press inside the two-second window, get the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 第一个界面功能
     */
    private View getchatView() {
        LayoutInflater lf = LayoutInflater.from(getApplicationContext());
        View view = lf.inflate(R.layout.g19_view_function, null);
        // The grid click switches on images[position], so this array's order must match iconName.
        // Position 1 is g19_search, for example, which sends the password followed by "6".
        images = new int[]{R.drawable.g19_callback,R.drawable.g19_search,R.drawable.g19_delay_arming,R.drawable.g19_electric_relay,R.drawable.g19_electric_relay_off,R.drawable.g19_disarm_timing};
        String[] iconName = {getResources().getString(R.string.callback_listening), getResources().getString(R.string.search_status), getResources().getString(R.string.delay_disarming),getResources().getString(R.string.relay_open),getResources().getString(R.string.relay_close),getResources().getString(R.string.timing_disarm)};
        // Six entries, one per icon, passed to GridItemAdapter next to the names and images.
        String[] couponName = new String[]{"", "","","","",""};
        GridView gv = (GridView) view.findViewById(R.id.gridview);
        ImageButton mainpagearm = (ImageButton) view.findViewById(R.id.mainpagearm);
        ImageButton mainpagedisarm = (ImageButton) view.findViewById(R.id.mainpagedisarm);
        ImageButton mainpagestay = (ImageButton) view.findViewById(R.id.mainpagestay);
        LinearLayout ll_socket = (LinearLayout) view.findViewById(R.id.ll_socket);
        // The adapter takes names, icons and these extra labels together, so all three arrays are
        // given in the same order.
        GridItemAdapter gridItemAdapter = new GridItemAdapter(iconName, images, couponName, MainPageActivity.this);
        gv.setAdapter(gridItemAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Dispatches on the drawable id rather than the raw position. Reordering the
                // images and iconName arrays together keeps each action tied to its icon. An id
                // without a case does nothing.
                switch (images[position]) {
                    case R.drawable.g19_callback:
                        // The dialog is shown on the main thread before the thread starts, and the
                        // thread closes it after the send and a fixed wait.
                        pDialog.show();
                        new Thread(){
                            public void run(){
                                try {
                                    // The command is the device password with one digit appended,
                                    // so a password "1234" gives "12343" here. The host number
                                    // goes as the second argument.
                                    SendMess.send(upasswordString+"3", hostnumString);//召回
                                    // Fixed three-second wait before the dialog closes. The code
                                    // does not wait for any reply from the host.
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Outside the try block, so an interrupted sleep cuts the wait
                                // short but still closes the dialog.
                                pDialog.dismiss();
                            }
                        }.start();
                        break;
                    // Unlike the command icons, this one sends nothing. It opens
                    // DelayDisarmingActivity with the name in the usual "bd" bundle.
                    case R.drawable.g19_delay_arming:
                        Intent delayingIntent = new Intent(
                                MainPageActivity.this, DelayDisarmingActivity.class);
                        Bundle bdd = new Bundle();
                        bdd.putString("name", nameString);
                        delayingIntent.putExtra("bd", bdd);
                        startActivity(delayingIntent);
                        break;
                    case R.drawable.g19_disarm_timing:
                        Intent timingDisarmIntent = new Intent(
                                MainPageActivity.this, SetDisarmingTimingList.class);
                        Bundle bdd2 = new Bundle();
                        bdd2.putString("name", nameString);
                        timingDisarmIntent.putExtra("bd", bdd2);
                        startActivity(timingDisarmIntent);
                        break;
                    case R.drawable.g19_electric_relay:
                        pDialog.show();
                        new Thread(){
                            public void run(){
                                try {
                                    SendMess.send(upasswordString+"4", hostnumString);//电器启动
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pDialog.dismiss();
                            }
                        }.start();
                        break;
                    case R.drawable.g19_electric_relay_off:
                        pDialog.show();
                        new Thread(){
                            public void run(){
                                try {
                                    SendMess.send(upasswordString+"5", hostnumString);//电器关闭
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pDialog.dismiss();
                            }
                        }.start();
                        break;
                    case R.drawable.g19_search:
                        pDialog.show();
                        new Thread(){
                            public void run(){
                                try {
                                    SendMess.send(upasswordString+"6", hostnumString);//查询状态
                                    sleep(3000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                pDialog.dismiss();
                            }
                        }.start();
                        break;
                }
            }
        });
        // The three large buttons follow the same pattern as the grid commands: show the dialog,
        // send the password plus one digit from a thread, wait three seconds, dismiss. This
        // button, mainpagearm, appends "1".
        mainpagearm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.show();
                new Thread(){
                    public void run(){
                        try {
                            SendMess.send(upasswordString+"1", hostnumString);
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pDialog.dismiss();
                    }
                }.start();
            }
        });
        mainpagedisarm.setOnClickListener(new View.OnClickListener() {//撤防
            @Override
            public void onClick(View v) {
                pDialog.show();
                new Thread(){
                    public void run(){
                        try {
                            // Appends "0" to the password for the mainpagedisarm button.
                            SendMess.send(upasswordString+"0", hostnumString);
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pDialog.dismiss();
                    }
                }.start();
            }
        });
        mainpagestay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.show();
                new Thread(){
                    public void run(){
                        try {
                            // Appends "2" to the password for the mainpagestay button.
                            SendMess.send(upasswordString+"2", hostnumString);
                            sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        pDialog.dismiss();
                    }
                }.start();
            }
        });
        // The socket row opens SetSmartsocket with the name in a "bd" bundle instead of sending a
        // command.
        ll_socket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent slist1 = new Intent(MainPageActivity.this, SetSmartsocket.class);
                Bundle bd1 = new Bundle();
                bd1.putString("name", nameString);
                slist1.putExtra("bd", bd1);
                startActivity(slist1);
            }
        });
        return view;
    }
    /**
     * 第二个界面常用
     */
    private View getfindView() {
        LayoutInflater lf = LayoutInflater.from(getApplicationContext());
        View view = lf.inflate(R.layout.g19_view_frequently_used, null);
        ListView frequently_list=(ListView) view.findViewById(R.id.frequentlyList);
        // The list rows come from getData1, and the click switch below relies on that method's row
        // order.
        adapter = new SimpleAdapter(MainPageActivity.this, getData1(),
                R.layout.g19_frequently_list,
                new String[] { "title", "img" },
                new int[] { androidx.loader.R.id.title, R.id.img });
        frequently_list.setAdapter(adapter);
        frequently_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int item,
                                    long id) {
                // The item index follows getData1's order: 0 alarm numbers, 1 defence messages, 2
                // RFID messages, 3 CID dialog, 4 network, 5 illegal arming, 6 linkable. An index
                // past 6 does nothing.
                switch (item) {
                    case 0:
                        Intent k = new Intent(MainPageActivity.this,
                                SetNumList.class);
                        Bundle b5 = new Bundle();
                        b5.putString("name", nameString);
                        k.putExtra("bd", b5);
                        startActivity(k);
                        break;
                    case 1:
                        Intent i = new Intent(MainPageActivity.this,
                                SetMessList.class);
                        Bundle b2 = new Bundle();
                        b2.putString("name", nameString);
                        i.putExtra("bd", b2);
                        startActivity(i);
                        break;
                    case 2:
                        Intent j = new Intent(MainPageActivity.this,
                                SetRFIDMessList.class);
                        Bundle b3 = new Bundle();
                        b3.putString("name", nameString);
                        j.putExtra("bd", b3);
                        startActivity(j);
                        break;
                    case 3:
                        // Case 3 opens a dialog in place through CIDDialog.dialogset with this
                        // activity and the name instead of starting a new screen.
                        CIDDialog CID = new CIDDialog();
                        CID.dialogset(MainPageActivity.this, nameString);
                        break;
                    case 4:
                        Intent networkIntent = new Intent(MainPageActivity.this,
                                NetworkActivity.class);
                        // Cases 4 to 6 put "name" straight on the intent rather than inside a "bd"
                        // bundle. The target screens have to read it from the intent extras.
                        networkIntent.putExtra("name", nameString);
                        startActivity(networkIntent);
                        break;
                    case 5:
                        Intent illegalIntent = new Intent(MainPageActivity.this,
                                IllegalActivity.class);
                        illegalIntent.putExtra("name", nameString);
                        startActivity(illegalIntent);
                        break;
                    case 6:
                        Intent linkableIntent = new Intent(MainPageActivity.this,
                                LinkableActivity.class);
                        linkableIntent.putExtra("name", nameString);
                        startActivity(linkableIntent);
                        break;
                }
            }
        });
        return view;
    }
    /**
     * Builds the rows in a fixed order. Each map carries a localized "title" and a drawable id
     * under "img", the keys the SimpleAdapter binds. Inserting or moving a row shifts the case
     * numbers in getfindView's click switch.
     */
    private List<Map<String, Object>> getData1() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("title", getResources().getString(R.string.alarm_number));
        map.put("img", R.drawable.g19_number_fire);
        list.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("title", getResources().getString(R.string.defence_message));
        map1.put("img", R.drawable.g19_defence_mess);
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("title", getResources().getString(R.string.RFID_message));
        map2.put("img", R.drawable.g19_rfid_mess);
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", getResources().getString(R.string.CID_set));
        map3.put("img", R.drawable.g19_cid_set);
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", getResources().getString(R.string.network_set));
        map4.put("img", R.drawable.g19_network_set);
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", getResources().getString(R.string.illegal_arm));
        map5.put("img", R.drawable.g19_illegal_arm);
        list.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", getResources().getString(R.string.linkable));
        map6.put("img", R.drawable.g19_linkable);
        list.add(map6);
        return list;
    }
    /**
     * 第三个地址界面
     */
    private View getaddressView() {
        LayoutInflater lf = LayoutInflater.from(getApplicationContext());
        View view = lf.inflate(R.layout.g19_view_specific, null);
        ListView specific_list = (ListView) view.findViewById(R.id.specificList);
        // Binds getData2's rows with the same "title" and "img" keys as the second page, using a
        // different row layout.
        adapter = new SimpleAdapter(MainPageActivity.this, getData2(),
                R.layout.g19_specific_list,
                new String[] { "title", "img" },
                new int[] { androidx.loader.R.id.title, R.id.img });
        specific_list.setAdapter(adapter);
        specific_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Indexes follow getData2's eleven rows, 0 to 10. Cases 1, 2 and 7 to 10 open
                // dialog helpers with the name, and the rest start activities. An index outside
                // that range does nothing.
                switch (position) {
                    case 0:
                        Intent SERIALIntent = new Intent(MainPageActivity.this, SysPasswordActivity.class);
                        Bundle SERIAB = new Bundle();
                        SERIAB.putString("name", nameString);
                        SERIALIntent.putExtra("bd", SERIAB);
                        startActivity(SERIALIntent);
                        break;
                    case 1:
                        SystemTimeDialog sysTime = new SystemTimeDialog();
                        // SystemTimeDialog receives this activity twice, as the context argument
                        // and as a separate third argument.
                        sysTime.setSysTimeDialog(MainPageActivity.this, nameString, MainPageActivity.this);
                        break;
                    case 2:
                        SoundTimeDialog soundTime = new SoundTimeDialog();
                        soundTime.SetSoundTimeDialog(MainPageActivity.this, nameString);
                        break;
                    case 3:
                        Intent sysVolumeIntent = new Intent(MainPageActivity.this, SysVolumeActivity.class);
                        Bundle sysVolumeBundle = new Bundle();
                        sysVolumeBundle.putString("name", nameString);
                        sysVolumeIntent.putExtra("bd", sysVolumeBundle);
                        startActivity(sysVolumeIntent);
                        break;
                    case 4:
                        Intent timingIntent = new Intent(MainPageActivity.this, SetTimingList.class);
                        Bundle timingBundle = new Bundle();
                        timingBundle.putString("name", nameString);
                        timingIntent.putExtra("bd", timingBundle);
                        startActivity(timingIntent);
                        break;
                    case 5:
                        // Row 5 (area attribute) posts what 1 to myHandler, which opens
                        // SetDefenceList. Row 6 (remote control attribute) posts what 0, which
                        // opens SetTelecontrollerList.
                        Message m1 = Message.obtain(myHandler, 1);
                        m1.sendToTarget();
                        break;
                    case 6:
                        Message m = Message.obtain(myHandler, 0);
                        m.sendToTarget();
                        break;
                    case 7:
                        VibrateDialog vibrateDialog = new VibrateDialog();
                        vibrateDialog.SetVibrateDialog(MainPageActivity.this, nameString);
                        break;
                    //回复报警信息开关
                    case 8:
                        ReplyMessDialog replyMessDialog = new ReplyMessDialog();
                        replyMessDialog.SetReplyMessDialog(MainPageActivity.this, nameString);
                        break;
                    //撤防上传
                    case 9:
                        DisarmingUploadDialog disarmingUploadDialog = new DisarmingUploadDialog();
                        disarmingUploadDialog.SetDisarmingUploadDialog(MainPageActivity.this, nameString);
                        break;
                    //撤防报警通知
                    case 10:
                        DisarmMessDialog disarmMessDialog = new DisarmMessDialog();
                        disarmMessDialog.SetDisarmMessDialog(MainPageActivity.this, nameString);
                        break;
                }
            }
        });
        return view;
    }
    /**
     * Row order defines the indexes used by getaddressView's switch. For example, the sixth row
     * added, area_attribute, is index 5 and reaches SetDefenceList through myHandler. A new row
     * must be matched by a new case there.
     */
    private List<Map<String, Object>> getData2() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> sp_serial = new HashMap<String, Object>();
        sp_serial.put("title", getResources().getString(R.string.alarm_code));
        sp_serial.put("img", R.drawable.g19_set_password);
        list.add(sp_serial);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("title", getResources().getString(R.string.system_time));
        map3.put("img", R.drawable.g19_system_time);
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("title", getResources().getString(R.string.alarm_ringing_time));
        map4.put("img", R.drawable.g19_sound_time);
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("title", getResources().getString(R.string.system_volume));
        map5.put("img", R.drawable.g19_system_volume);
        list.add(map5);

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("title", getResources().getString(R.string.hoursehold_timing));
        map6.put("img", R.drawable.g19_household_timing);
        list.add(map6);

        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("title", getResources().getString(R.string.area_attribute));
        map7.put("img", R.drawable.g19_area_attribute);
        list.add(map7);

        Map<String, Object> map8 = new HashMap<String, Object>();
        map8.put("title", getResources().getString(R.string.telecontroller_attribute));
        map8.put("img", R.drawable.g19_telecontrol_attribute);
        list.add(map8);
        Map<String, Object> map9 = new HashMap<String, Object>();
        map9.put("title", getResources().getString(R.string.vibrate_time));
        map9.put("img", R.drawable.g19_vibrate_time_press);
        list.add(map9);
        Map<String, Object> map10 = new HashMap<String, Object>();
        map10.put("title", getResources().getString(R.string.mess_replay_switch));
        map10.put("img", R.drawable.g19_mess_reply);
        list.add(map10);
        Map<String, Object> map11 = new HashMap<String, Object>();
        map11.put("title", getResources().getString(R.string.disandarming_upload));
        map11.put("img", R.drawable.g19_disarming_upload);
        list.add(map11);
        Map<String, Object> map12 = new HashMap<String, Object>();
        map12.put("title", getResources().getString(R.string.disarming_mess_notice));
        map12.put("img", R.drawable.g19_disarming_mess_notice);
        list.add(map12);
        return list;
    }
    /**
     * Reacts the same way to both registered actions and ignores the intent's contents. It rereads
     * the user by name from the database.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Uses a new DBUtil local to this call instead of the activity's dbUtil field. The
            // result depends only on what the database holds at receive time.
            DBUtil dbUtil = new DBUtil(MainPageActivity.this);
            UserBean ubean = new UserBean(nameString);
            UserBean user = dbUtil.selectUser(ubean);
            password_broad.setText(getResources().getText(R.string.password_g19)+user.getPasswordString());
            hostnu_broad.setText(getResources().getText(R.string.host_number)+user.getHostnumString());
            // Updating these fields after the labels means every command sent afterwards uses the
            // new host number and password. A command thread already running may have read the old
            // values.
            hostnumString=user.getHostnumString();
            upasswordString=user.getPasswordString();
        }
    };
    @Override
    protected void onDestroy() {
        try{
            // Any exception from unregistering is swallowed, so super.onDestroy always runs.
            unregisterReceiver(broadcastReceiver);
        }catch(Exception e){}
        super.onDestroy();
    }

}
