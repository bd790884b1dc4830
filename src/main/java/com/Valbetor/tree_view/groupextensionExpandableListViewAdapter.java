/*
 * Feeds an expandable list in which each group is an extension with a name, a marquee line, a
 * picture and a list of Items maps, and each child is one contact map shown as a row with an
 * avatar, a department header and call buttons. Pictures are first decoded from a local cache
 * folder. On a miss, a placeholder is shown and downimg queues a download on the worker thread
 * started in the constructor, then posts the decode back through handler. The static
 * onclick_all_index picks the one child position whose row shows the call options, and those
 * buttons start incall_main_wait with a calltype extra.
 */
package com.Valbetor.tree_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Valbetor.R;
import com.Valbetor.ui.incall_main_wait;
import com.Valbetor.utils.HttpDownLoad;
import com.Valbetor.utils.PreferencesProviderWrapper;
import com.Valbetor.utils.RunInOtherThread;
import com.Valbetor.utils.SyncImageLoader;
import com.Valbetor.utils.drawimagetools;
import com.Valbetor.utils.getimagedownaddr;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class groupextensionExpandableListViewAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, and all positions index straight into it and each group's Items, so any
     * change to it must be followed by a data-changed notification before the list binds again.
     */
    public List<extension> bulletinlist;
    public PreferencesProviderWrapper prefProviderWrapper;
    public static final String THIS_FILE = "groupextension";
    /**
     * Prefix for every download URL, built as InfsPri + GroupID + "/" + file name; read once in
     * the constructor.
     */
    public String InfsPri="";
    /**
     * Cache root; a picture for group G and file F is read from ImageLoader_filepath + G + "/" +
     * F, the same folder that downimg passes to the downloader.
     */
    public String ImageLoader_filepath;
    public drawimagetools drawimage;
    public Activity activity;


    /**
     * Static, so it is shared by every adapter instance; -1 matches no row because getChildView
     * only reaches the comparison with childPosition >= 0.
     */
    public static int onclick_all_index = -1;
    /**
     * Bound to the Looper of the thread that builds the adapter; downimg uses it to touch views,
     * so the adapter must be built on the UI thread.
     */
    public Handler handler = new Handler();
    /**
     * Started in the constructor, before any downimg call posts downloads to its handler; each new
     * adapter starts its own thread.
     */
    public RunInOtherThread runInOutherThread;

    /**
     * Filled fresh on every getChildView call and never stored as a view tag (the tag holds
     * childPosition), so it only groups the lookups.
     */
    public class ViewHolder {
        public CircleImageView title_icon;
        public TextView username;
        public TextView Phonealias;
        public TextView phonenumber;
        public TextView deptname;
        public TextView phonealias;
        public TextView extensionnumber;
        public ImageView cbn_call;
        public ImageView free_call;
        public ImageView pay_call;
        public LinearLayout call_options_ly;
        public LinearLayout userinfo_ly;
    }


    public groupextensionExpandableListViewAdapter(List<extension> bulletinlist, Activity activity) {
        this.bulletinlist = bulletinlist;
        this.activity = activity;
        prefProviderWrapper = new PreferencesProviderWrapper(activity);
        InfsPri = getimagedownaddr.GetdownAddr(activity);

        runInOutherThread=new RunInOtherThread();
        runInOutherThread.start();

        ImageLoader_filepath = getimagedownaddr.GetSaveLoacalAddr(activity);
        drawimage = new drawimagetools(activity);
        Log.d(THIS_FILE, " getGroup *****************************:" + "InfsPri" + InfsPri);
    }

    public void downimg(final ImageView groupImage, final String imageUrl, final String groupId) {

        // The URL tag marks which request this view currently wants; if the view is rebound to
        // another URL, or its tag is cleared, before the download ends, the check inside the
        // posted runnable drops the late result.
        groupImage.setTag(imageUrl);
        runInOutherThread.getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Runs on the worker thread; a null result means the download failed, nothing more
                // is posted, and the placeholder stays.
                final String FileAddress = HttpDownLoad.downloadPicByhttp(imageUrl, ImageLoader_filepath + groupId + "/", "group_image");
                if (FileAddress != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Bitmap bitmap = null;
                            // Decoding happens on the UI thread, after the hop through handler,
                            // from the returned name inside the group's cache folder.
                            bitmap = BitmapFactory.decodeFile((ImageLoader_filepath + groupId + "/" + FileAddress));
                            // Skipped if the file doesn't decode or the view's tag no longer
                            // equals this URL, so a recycled view never shows another row's
                            // picture.
                            if (bitmap == null || !imageUrl.equals(groupImage.getTag())) {
                                return;
                            }

                            Log.d(THIS_FILE, " downimg *****************************:" + "FileAddress" + ImageLoader_filepath + FileAddress);
                            groupImage.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));
                        }
                    });
                }

            }
        });

    }


    @Override
    public int getGroupCount() {
        return bulletinlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Log.d(THIS_FILE, "groupextensionExpandableListViewAdapter getChildrenCount groupPosition*****************************:" + groupPosition);
        // Out-of-range positions give 0 children rather than an exception.
        if (groupPosition < 0 || bulletinlist.size() <= groupPosition)
            return 0;
        else
            return bulletinlist.get(groupPosition).Items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.d(THIS_FILE, "groupextensionExpandableListViewAdapter getGroup groupPosition*****************************:" + groupPosition);
        if (groupPosition < 0 || bulletinlist.size() <= groupPosition)
            return null;
        else
            return bulletinlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= bulletinlist.size())
            return null;
        Log.d(THIS_FILE, "groupextensionExpandableListViewAdapter getChild groupPosition*****************************:" + groupPosition + " childPosition:" + childPosition);
        // An empty group or a childPosition past the end yields null.
        if (bulletinlist.get(groupPosition).Items.size() <= 0 || childPosition >= bulletinlist.get(groupPosition).Items.size())
            return null;
        else
            return bulletinlist.get(groupPosition).Items.get(childPosition);
    }

    /**
     * Ids are plain positions, so a child id is unique only within its group; hasStableIds returns
     * false, so the list does not rely on them across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Group views are recycled, so every visible property set below (marquee visibility,
        // arrow, picture, tag) must be set on each bind, or a reused view keeps another group's
        // state.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.extensiongroupitem, null);
        }


        Log.d(THIS_FILE, "groupextensionExpandableListViewAdapter getGroupView groupPosition*****************************:" + groupPosition);
        // For an out-of-range position the view is returned as it was inflated or recycled,
        // without being filled.
        if (((groupPosition >= 0) && (groupPosition < bulletinlist.size()))) {
            TextView grouptxt = (TextView) convertView.findViewById(R.id.content_001);
            CircleImageView groupImage = (CircleImageView) convertView.findViewById(R.id.groupimg_001);

            grouptxt.setText(bulletinlist.get(groupPosition).GroupName);

            TextView group_maqueue = (TextView) convertView.findViewById(R.id.content_002);
            group_maqueue.setText(bulletinlist.get(groupPosition).GroupMaqueue);
            // A marquee TextView only scrolls while selected, so this call is needed along with
            // the ellipsize and single-line settings.
            group_maqueue.setSelected(true);
            group_maqueue.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            group_maqueue.setSingleLine(true);

            // Only the first group (position 0) shows the marquee line.
            if (groupPosition<1)
               group_maqueue.setVisibility(View.VISIBLE);
            else
                group_maqueue.setVisibility(View.GONE);

            ImageView tubiao = (ImageView) convertView.findViewById(R.id.tubiao);

            // The arrow is hidden for a group with no Items; otherwise its image follows
            // isExpanded.
            if (bulletinlist.get(groupPosition).Items.size() == 0) {
                tubiao.setVisibility(View.GONE);
            } else {
                tubiao.setVisibility(View.VISIBLE);
            }
            if (isExpanded){
                tubiao.setImageResource(R.drawable.btn_browser2);
            }
            else{
                tubiao.setImageResource(R.drawable.btn_browser);
            }

            // For example, GroupID "g1" and GroupPIC "a.png" read ImageLoader_filepath +
            // "g1/a.png"; on a miss the view shows greencircle and downimg fetches InfsPri +
            // "g1/a.png" into the "g1/" folder.
            Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader_filepath + bulletinlist.get(groupPosition).GroupID + "/" + bulletinlist.get(groupPosition).GroupPIC);
            if (bitmap == null) {

                groupImage.setImageResource(R.drawable.greencircle);
                downimg(groupImage, InfsPri + bulletinlist.get(groupPosition).GroupID + "/" + bulletinlist.get(groupPosition).GroupPIC, bulletinlist.get(groupPosition).GroupID);
            } else {
                // Clearing the tag makes any download still pending for this recycled view fail
                // its tag check, so it cannot overwrite the cached picture.
                groupImage.setTag(null);
                groupImage.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Log.d(THIS_FILE, "groupextensionExpandableListViewAdapter getChildView groupPosition*------------------*****:" + groupPosition + " childPosition:" + childPosition);
        if (((groupPosition >= 0) && (groupPosition < bulletinlist.size())) && ((childPosition >= 0) && (childPosition < bulletinlist.get(groupPosition).Items.size()))) {

            // convertView is ignored and a new row is inflated on every bind, so no state or
            // listener from an earlier row carries over; the tag then holds childPosition.
            convertView = LayoutInflater.from(activity).inflate(R.layout.groupchildlistitem, null);
            ViewHolder holder = new ViewHolder();
            holder.title_icon = (CircleImageView) convertView.findViewById(R.id.contactIcon);
            holder.username = (TextView) convertView.findViewById(R.id.name);
            holder.phonenumber = (TextView) convertView.findViewById(R.id.phonenumber);
            holder.phonealias = (TextView) convertView.findViewById(R.id.phonealias);
            holder.deptname = (TextView) convertView.findViewById(R.id.deptname);
            holder.extensionnumber = (TextView) convertView.findViewById(R.id.extensionnumber);
            holder.cbn_call = (ImageView) convertView.findViewById(R.id.cbn_call);
            holder.free_call = (ImageView) convertView.findViewById(R.id.free_call);
            holder.pay_call = (ImageView) convertView.findViewById(R.id.pay_call);
            holder.call_options_ly = (LinearLayout) convertView.findViewById(R.id.call_options_ly);
            holder.userinfo_ly = (LinearLayout) convertView.findViewById(R.id.userinfo_ly);

            convertView.setTag(childPosition);

            // Each item map must hold a String under ShowFlag, because it is dereferenced below;
            // the other keys are only passed on to views and to the call extras.
            Map<String, Object> pPeople = bulletinlist.get(groupPosition).Items.get(childPosition);

            String Phoneno = (String) pPeople.get("PhoneNo");
            String Phonename = (String) pPeople.get("PhoneName");
            String Phonealias = (String) pPeople.get("PhoneAlias");
            String DeptName = (String) pPeople.get("DeptName");
            String showFlag = (String) pPeople.get("ShowFlag");
            String PhoneExt =(String) pPeople.get("PhoneExt");
            String PhonePicString = (String)pPeople.get("PhonePic");

            // ShowFlag "N" hides the phone number, and any other value shows it.
            if (showFlag.equals("N")) {
                holder.phonenumber.setVisibility(View.GONE);
            } else {
                holder.phonenumber.setVisibility(View.VISIBLE);
            }

            Bitmap bitmap = BitmapFactory.decodeFile(ImageLoader_filepath + bulletinlist.get(groupPosition).GroupID + "/" +PhonePicString);
            if (bitmap == null) {

                // Builds initials for the placeholder: "Ann Lee" gives "AL", "Ann" gives "A", and
                // a null or empty name gives "U". The split is on a single space, so "Ann  Lee"
                // gives an empty second part and stays "A".
                String firstName = "U";
                if ((Phonename != null) && (Phonename.length()>0)){
                    firstName = Phonename.substring(0,1);
                    String regEx = " ";
                    String[] sectionStr = null;
                    sectionStr = Phonename.split(regEx);
                    if ((sectionStr != null) && (sectionStr.length >= 2)){
                        if (sectionStr[1].length() > 0)
                            firstName += sectionStr[1].substring(0, 1);
                    }
                }
                // The contact_bg resource is decoded and drawn on each time a row misses the
                // cache.
                Bitmap bitmap2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.contact_bg);
                bitmap = drawimage.drawTextToBitmap2(bitmap2, firstName);

                holder.title_icon.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));
                // Contact pictures are fetched into the same group folder as the group picture,
                // using PhonePic as the file name.
                downimg(holder.title_icon, InfsPri + bulletinlist.get(groupPosition).GroupID + "/" + PhonePicString, bulletinlist.get(groupPosition).GroupID);
            } else {
                holder.title_icon.setImageBitmap(SyncImageLoader.toRoundCorner(bitmap, 150));
            }

            // Only childPosition is compared, so the same index in every expanded group shows its
            // options.
            if (onclick_all_index == childPosition) {
                holder.call_options_ly.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.rgb(0x25, 0xbe, 0xbd));

                holder.call_options_ly.setVisibility(View.VISIBLE);
                holder.cbn_call.setImageResource(R.drawable.video_call_out_small);
                holder.free_call.setImageResource(R.drawable.calloption_free);
                holder.pay_call.setImageResource(R.drawable.calloption_pay);

                // The name and number are stored on each button as a tag keyed by that button's
                // id; the click handlers read them back from the clicked view.
                HashMap<String, String> tempmap = new HashMap<>();
                tempmap.put("username", Phonename);
                tempmap.put("Outcallnum", Phoneno);

                holder.cbn_call.setTag(R.id.cbn_call, tempmap);
                holder.cbn_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> sharedmap = new HashMap<String, String>();
                        sharedmap = (HashMap<String, String>) v.getTag(R.id.cbn_call);
                        String username = sharedmap.get("username");
                        String Outcallnum = sharedmap.get("Outcallnum");

                        Intent intent = new Intent();
                        intent.putExtra("Callnumber", Outcallnum);
                        intent.putExtra("username", username);
                        // The three buttons differ only in this calltype extra: "1005" here, "1"
                        // for free_call and "2" for pay_call.
                        intent.putExtra("calltype", "1005");
                        intent.putExtra("showname", username);
                        intent.setClass(activity, incall_main_wait.class);
                        activity.startActivity(intent);
                        Log.d(THIS_FILE, " True onClick..." + v);
                    }
                });

                holder.free_call.setTag(R.id.free_call, tempmap);
                holder.free_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> sharedmap = new HashMap<String, String>();
                        sharedmap = (HashMap<String, String>) v.getTag(R.id.free_call);
                        String username = sharedmap.get("username");
                        String Outcallnum = sharedmap.get("Outcallnum");

                        Intent intent = new Intent();
                        intent.putExtra("Callnumber", Outcallnum);
                        intent.putExtra("username", username);
                        intent.putExtra("calltype", "1");
                        intent.putExtra("showname", username);
                        intent.setClass(activity, incall_main_wait.class);
                        activity.startActivity(intent);
                        Log.d(THIS_FILE, " True onClick..." + v);
                    }
                });

                holder.pay_call.setTag(R.id.pay_call, tempmap);
                holder.pay_call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> sharedmap = new HashMap<String, String>();
                        sharedmap = (HashMap<String, String>) v.getTag(R.id.pay_call);
                        String username = sharedmap.get("username");
                        String Outcallnum = sharedmap.get("Outcallnum");

                        Intent intent = new Intent();
                        intent.putExtra("Callnumber", Outcallnum);
                        intent.putExtra("username", username);
                        intent.putExtra("calltype", "2");
                        intent.putExtra("showname", username);
                        intent.setClass(activity, incall_main_wait.class);
                        activity.startActivity(intent);
                        Log.d(THIS_FILE, " True onClick..." + v);
                    }
                });

            } else {
                // Other rows hide the options and clear the button images; no click listeners are
                // attached to their buttons.
                holder.call_options_ly.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
                holder.cbn_call.setImageBitmap(null);
                holder.free_call.setImageBitmap(null);
                holder.pay_call.setImageBitmap(null);
            }


            // A department header appears on the first child and wherever DeptName differs from
            // the item above. For departments A, A, B the headers are visible, gone, visible. If
            // either name is null, the header is hidden unless the item is first.
            if (childPosition == 0) {
                holder.deptname.setVisibility(View.VISIBLE);
            } else {
                Map<String, Object> upPeople = bulletinlist.get(groupPosition).Items.get(childPosition - 1);
                String UpDeptName = (String) upPeople.get("DeptName");
                if ((UpDeptName != null) && (DeptName != null) && (!UpDeptName.equals(DeptName))) {
                    holder.deptname.setVisibility(View.VISIBLE);
                } else {
                    holder.deptname.setVisibility(View.GONE);
                }
            }
            holder.deptname.setText(DeptName);

            holder.phonealias.setText(Phonealias);

            holder.extensionnumber.setText(PhoneExt);

            holder.username.setText(Phonename);

            holder.phonenumber.setText(Phoneno);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so taps on them reach the list's child-click handling.
        return true;
    }

}
