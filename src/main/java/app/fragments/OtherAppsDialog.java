/*
 * Shows a full-screen dialog that lists the applications returned by AppScanner, each with an
 * icon, a label and two buttons that open or uninstall that app. Each resume starts a new scan.
 * The callback stores the list in apps and installs a fresh AppListAdapter over that same list, so
 * adapter positions index apps directly. An empty or null result shows a toast and closes the
 * dialog. Otherwise the list container appears and the progress bar is hidden. Button clicks go
 * from the view holder through the adapter and the static call helpers back to openApp or
 * uninstallApp on the dialog.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder_pro.R;

import app.utils.AppScanner;

import java.util.List;

public class OtherAppsDialog extends DialogFragment {
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public LinearLayout container;
    /**
     * Set only by the scan callback; null until the first scan completes, which the position
     * checks in openApp and uninstallApp allow for.
     */
    public List<ApplicationInfo> apps;

    public static OtherAppsDialog newInstance() {
        return new OtherAppsDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_app, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the uninstall prompt rescans and replaces the
        // adapter, and a removed app drops out of the list.
        loadApps();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
                // Without the transparent background the default dialog frame would show around
                // the full-screen layout.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Order matters: setupRecyclerView reads the recyclerView field that bindViews assigns.
        setupRecyclerView();

    }
    public final void loadApps(){
        AppScanner.scan(getContext(), new AppScanner.ScanCallback() {
            @Override
            public void onScanComplete(List<ApplicationInfo> applicationInfoList) {
                apps = applicationInfoList;
                AppListAdapter listAdapter = new AppListAdapter(OtherAppsDialog.this,apps);
                // The adapter is attached before the empty check, so an empty result briefly binds
                // an adapter with zero items before dismissing.
                getRecyclerView(OtherAppsDialog.this).setAdapter(listAdapter);
                if(apps == null || apps.size() == 0 ){
                    // getContext() returns null once the fragment is detached, and the resulting
                    // exception is caught and printed, so a late callback leaves the dialog as it
                    // is.
                    try {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.scan_complete_toast), Toast.LENGTH_LONG).show();
                        OtherAppsDialog.this.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // The null checks allow for a layout that lacks the container or progress bar
                    // ids.
                    if (getContainer(OtherAppsDialog.this) != null) {
                        getContainer(OtherAppsDialog.this).setVisibility(View.VISIBLE);
                    }
                    if (getProgressBar(OtherAppsDialog.this) != null) {
                        getProgressBar(OtherAppsDialog.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    public final void bindViews(View view){
        recyclerView = view.findViewById(R.id.other_app_recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        container = view.findViewById(R.id.ll_container);

    }

    public final void setupRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacing.SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dashboard_item_spacing)));
    }


    /**
     * Nothing happens when apps is null or position is outside the list. Otherwise ACTION_DELETE
     * with a "package:" URI opens the system prompt, and the user confirms the removal there.
     */
    public final void uninstallApp(int position){
        if(apps == null || position < 0 || position >= apps.size()){
            return;
        }
        Context context = getContext();
        if(context != null){
            // The URI takes the form "package:" followed by the name, e.g.
            // "package:com.example.notes" for a package named com.example.notes.
            Uri packageUri = Uri.parse("package:" + apps.get(position).packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(uninstallIntent);
        }

    }
    public final void openApp(int position){
        // This check also absorbs RecyclerView.NO_POSITION (-1), which a view holder reports while
        // its position is pending.
        if (apps == null || position < 0 || position >= apps.size()) {
            return;
        }
        Context context = getContext();
        if(context == null){
            return;
        }
        PackageManager pm = context.getPackageManager();
        if(pm == null){
            return;
        }
        Intent launchIntent = pm.getLaunchIntentForPackage(apps.get(position).packageName);
        // getLaunchIntentForPackage returns null for a package with no launcher activity, and the
        // tap then does nothing.
        if(launchIntent != null) {
            startActivity(launchIntent);
        }
    }
    /**
     * Raw adapter type, so onBindViewHolder must check the holder type before casting.
     */
    public static class AppListAdapter
            extends RecyclerView.Adapter {
        public final List<ApplicationInfo> apps;
        public final OtherAppsDialog dialog;
        /**
         * Created lazily from the first parent's context and reused for every later row.
         */
        public LayoutInflater inflater;
        public static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView icon;
            public TextView  name;
            public Button uninstallButton;
            public Button openButton;
            public final AppListAdapter adapter;

            public AppViewHolder(AppListAdapter adapter,@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.app_icon);
                name = itemView.findViewById(R.id.app_name);
                uninstallButton = itemView.findViewById(R.id.btn_uninstall);
                // The btn_disable button is wired as the open action, as onClick shows.
                openButton = itemView.findViewById(R.id.btn_disable);
                uninstallButton.setOnClickListener(this);
                openButton.setOnClickListener(this);
                this.adapter = adapter;
            }

            /**
             * Label and icon are loaded from the PackageManager on every bind, including each time
             * a recycled row is reused.
             */
            public void bind(ApplicationInfo applicationInfo){
                final Context context = icon.getContext();
                PackageManager pm = context.getPackageManager();
                String loadName = applicationInfo.loadLabel(pm).toString();
                Drawable loadIcon = applicationInfo.loadIcon(pm);
                icon.setImageDrawable(loadIcon);
                name.setText(loadName);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_disable:
                        if(adapter != null){
                            // getAdapterPosition() can be -1 here; openApp rejects it.
                            adapter.openAppAt(getAdapterPosition());
                        }
                        break;
                    case R.id.btn_uninstall:
                        if(adapter != null){
                            adapter.uninstallAppAt(getAdapterPosition());
                        }
                        break;

                }
            }
        }

        public AppListAdapter(OtherAppsDialog dialog,List<ApplicationInfo> apps){
            this.apps = apps;
            this.dialog = dialog;
        }
        @Override
        public int getItemCount() {
            // A null list yields an empty list view instead of an exception.
            return apps==null? 0 : apps.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AppViewHolder) {
                ApplicationInfo app = apps.get(position);
                ((AppViewHolder) holder).bind(app);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(inflater == null){
                inflater = LayoutInflater.from(parent.getContext());
            }
            View view = inflater.inflate(R.layout.view_other_app_list_item,parent,false);
            return new AppViewHolder(this,view);
        }
        public final void uninstallAppAt(int pos){
            if(dialog != null){
                callUninstall(dialog,pos);
            }
        }
        public final void openAppAt(int pos){
            if(dialog != null){
                callOpenApp(dialog,pos);
            }
        }
    }


    /**
     * These static accessors and forwarders let the nested adapter and the anonymous scan callback
     * reach the dialog's fields and methods.
     */
    public static RecyclerView getRecyclerView(OtherAppsDialog dialog) {
        return dialog.recyclerView;
    }

    public static LinearLayout getContainer(OtherAppsDialog dialog) {
        return dialog.container;
    }

    public static ProgressBar getProgressBar(OtherAppsDialog dialog) {
        return dialog.progressBar;
    }

    public static void callUninstall(OtherAppsDialog dialog, int pos) {
        dialog.uninstallApp(pos);
    }
    public static void callOpenApp(OtherAppsDialog dialog, int pos) {
        dialog.openApp(pos);
    }
}
