package com.renmevex.lagudangdutmp3.rhomaIrama;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

/**
 * Creates the About dialog for the app.
 * Shows app version, developer, build version and copyright.
 */
final class AboutDialogFactory {

    /**
     * Returns a created but unshown dialog, so the caller must call show(). The title is
     * about_dialog_title formatted with the app name.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title,
            context.getString(R.string.app_name));

        // The inflated view and the dialog builder both use this themed context, so they share the
        // AboutDialog style, while string lookups keep the plain context.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);

        View view = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView versionView = view.findViewById(R.id.app_version);
        if (versionView != null) {
            // getAppVersion returns an empty string when the package lookup fails, so the version
            // line still renders, just with a blank value.
            String version = getAppVersion(context);
            versionView.setText(Html.fromHtml(
                context.getString(R.string.about_dialog_app_version, version)));
        }

        TextView developerView = view.findViewById(R.id.app_developer);
        if (developerView != null) {
            // The name is wrapped in bold tags and passed through Html.fromHtml, and the view is
            // forced visible whatever its layout default.
            String devText = context.getString(R.string.about_dialog_developed_by, "<b>Example Studio</b>");
            developerView.setText(Html.fromHtml(devText));
            developerView.setVisibility(View.VISIBLE);
        }

        TextView buildView = view.findViewById(R.id.build_version);
        if (buildView != null) {
            buildView.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        TextView copyrightView = view.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        // Each of these four views is set to GONE rather than INVISIBLE, so none of them takes up
        // space in the dialog.
        View andromoView = view.findViewById(R.id.about_andromo);
        if (andromoView != null) {
            andromoView.setVisibility(View.GONE);
        }
        View logoView = view.findViewById(R.id.andromo_logo);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        View bannerView = view.findViewById(R.id.andromo_banner);
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        TextView customTextView = view.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(View.GONE);
        }

        Analytics.isEnabled();
        View analyticsView = view.findViewById(R.id.analytics_notice);
        if (analyticsView != null) {
            analyticsView.setVisibility(View.GONE);
        }

        // A null listener on the positive button means OK only dismisses the dialog.
        return new AlertDialog.Builder(themedContext)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Reads versionName from this app's own PackageInfo and maps NameNotFoundException to an empty
     * string.
     */
    private static String getAppVersion(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
    
}
