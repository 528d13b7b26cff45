/*
 * Groups the app-wide user actions: a network check, a rating dialog, store and developer pages, a
 * feedback email, sharing the store link, and the terms and privacy links. The one state is the
 * static packageName, which the store and share URLs are built from. showRateDialog creates
 * throwaway AppActions instances to reach the instance methods. A rating of 1 to 3 stars opens the
 * feedback email; a higher rating opens the store listing.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder_pro.R;

import java.util.List;

public class AppActions {
    /**
     * Static and mutable, so a change affects every URL built afterward.
     */
    public static String packageName = "com.app.autocallrecorder_pro";
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // True when any active network info exists; its connected state is not checked.
            return activeNetworkInfo != null;
        } catch (Exception e) {
        }
        // Reached only after an exception, such as a null ConnectivityManager, so failures report
        // the network as available.
        return true;
    }

    public static void showRateDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.BaseTheme);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rate_us_layout);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar1);
        LinearLayout parent = dialog.findViewById(com.google.android.material.R.id.parent);
        final Button submit = dialog.findViewById(R.id.submitlinear);
        Button remind = dialog.findViewById(R.id.remindlinear);

        remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating = ratingBar.getRating();
                // With no stars chosen, a toast shows and the dialog stays open.
                if (rating == 0.0) {
                    Toast.makeText(context, "Please select rating stars", Toast.LENGTH_SHORT).show();
                } else if (rating <= 3 & rating > 0) {
                    Logger.log("Rate App URL is 0 PPPP");
                    dialog.dismiss();
                    new AppActions().sendFeedback(context);
                } else {
                    Logger.log("Rate App URL is 0 " );
                    new AppActions().openStoreListing(context);
                    dialog.dismiss();
                }
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // Only ever enables the button. Going back to 0 stars greys the text but leaves
                // submit enabled, and the zero check in the click handler covers that case.
                if (ratingBar.getRating() <= 0) {
                    submit.setTextColor(context.getResources().getColor(R.color.dark_grey));
                } else {
                    submit.setTextColor(context.getResources().getColor(android.R.color.white));
                    submit.setEnabled(true);
                }
            }
        });

        dialog.show();
    }

    public void openDeveloperPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio&hl=en"));
            // NEW_TASK lets a non-Activity context start the activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // A missing browser or store app is caught and logged here, so the caller never sees
            // it.
            e.printStackTrace();
        }
    }

    public void openStoreListing(Context context) {
        // No try/catch here, so a missing handler throws ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void sendFeedback(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@examplestudio.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "FeedBack");
        i.setType("text/plain");
        // The body carries the app name, device brand, model and SDK level, one per line.
        i.putExtra(Intent.EXTRA_TEXT,
                context.getResources().getString(R.string.app_name) + "\n" + "Device Brand:   "
                        + Build.BRAND + "\n" + "Device Model: " + Build.MODEL
                        + "\n" + "Device Version: " + Build.VERSION.SDK_INT);
        PackageManager packageManager = context.getPackageManager();
        // If no match is found, the intent keeps no explicit component, so the system picks the
        // mail app.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(i, 0);
        String packageName = null;
        String className = null;

        // prefer Gmail; the last matching activity wins
        for (ResolveInfo activity : activityList) {
            // Matches a package ending in .gm or an activity name containing gmail.
            if (activity.activityInfo.packageName.endsWith(".gm")
                    || activity.activityInfo.name.toLowerCase().contains("gmail")) {
                className = activity.activityInfo.name;
                packageName = activity.activityInfo.packageName;
            }
        }
        if (className != null) {
            i.setClassName(packageName, className);
        }
        // No NEW_TASK flag is set here, so a non-Activity context makes this call throw on most
        // platform versions.
        context.startActivity(i);
    }

    public void shareApp(Context context) {
        String appUrl = "https://play.google.com/store/apps/details?id=" + packageName + "&feature=search_result";
        String shareBody = "";
        shareBody = shareBody + "Hi, Download this cool and fast performance App\n";
        shareBody = shareBody + appUrl;
        shareBody = shareBody + " ";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Passing through Html.fromHtml and then String.valueOf yields plain text with any markup
        // spans dropped.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(Html.fromHtml(shareBody)));
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lists every app that accepts text/plain.
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    public void setupTermsAndPrivacy(Context context, View rootView, boolean isSelectionActive) {
        LinearLayout bottom = rootView.findViewById(com.google.android.material.R.id.bottom);
        TextView tvTerms = rootView.findViewById(R.id.tvTerms);
        TextView tvPrivacy = rootView.findViewById(R.id.tvPrivacy);
        tvTerms.setText(Html.fromHtml("<u>Terms of Service</u>"));
        tvPrivacy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        if (!isSelectionActive) {
            // INVISIBLE hides the bar but keeps its space in the layout.
            bottom.setVisibility(View.INVISIBLE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
        tvTerms.setClickable(true);
        // The movement method makes the underlined text respond as links; the click listeners
        // below open the pages.
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.examplestudio.example/terms")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tvPrivacy.setClickable(true);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.examplestudio.example/privacy-policy")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
