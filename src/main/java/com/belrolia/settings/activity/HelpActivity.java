/*
 * Shows the help screen: three WebViews inside a Workspace that pages between FAQ, contact and
 * changelog content, each loaded from a raw HTML resource. The three buttons snap the workspace to
 * screens 0, 1 and 2. onScreenChanged marks the matching button selected, so swipes and button
 * taps keep the same highlight.
 */
package com.belrolia.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrolia.settings.R;
import com.belrolia.settings.view.Workspace;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * 帮助界面.
 */
public class HelpActivity extends Activity implements View.OnClickListener,
        Workspace.OnScreenChangeListener {
    /**
     * Help screens
     */
    private Workspace mHelpWorkspace; 
    
    private View mFAQBtn;
    private View mChangelogBtn;
    private View mContactBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_help);
        
        mHelpWorkspace = (Workspace) findViewById(R.id.workspace_help);
        mFAQBtn = findViewById(R.id.btn_faq);
        mChangelogBtn = findViewById(R.id.btn_changelog);
        mContactBtn = findViewById(R.id.btn_contact);
        
        // Navigation
        mHelpWorkspace.setOnScreenChangeListener(this);
        mFAQBtn.setOnClickListener(this);
        mChangelogBtn.setOnClickListener(this);
        mContactBtn.setOnClickListener(this);
        
        // Contents
        bindPage(R.id.web_faq, R.raw.faqs);
        bindPage(R.id.web_contact, R.raw.contact);
        bindPage(R.id.web_changelog, R.raw.changelogs);
    }
    
    /**
     * Reads the raw resource into a string and hands it to the WebView as UTF-8 HTML with a base
     * URL; if reading fails partway, the page shows whatever readRawFile gathered before the
     * error.
     */
    private void bindPage(int viewId, int pageId) {
    	WebView web = (WebView)findViewById(viewId);
    	WebSettings webSettings = web.getSettings();
    	webSettings.setDefaultTextEncodingName("utf-8");
    	
    	String page = readRawFile(pageId);
		web.loadDataWithBaseURL("fake://not/needed", page, "text/html", "utf-8","");
    }

    @Override
    public void onClick(View clickedView) {
        // Screen order is FAQ, contact, changelog, matching the indexes onScreenChanged checks.
        if (clickedView.getId() == R.id.btn_faq) {
            mHelpWorkspace.snapToScreen(0);
        } else if (clickedView.getId() == R.id.btn_contact) {
            mHelpWorkspace.snapToScreen(1);
        } else if (clickedView.getId() == R.id.btn_changelog) {
            mHelpWorkspace.snapToScreen(2);
        }
    }

    /**
     * Nothing is done while a swipe is in progress; the buttons update once it settles in
     * onScreenChanged.
     */
    @Override
    public void onScreenChanging(View newScreen, int newScreenIndex) {
    }

    @Override
    public void onScreenChanged(View newScreen, int newScreenIndex) {
        mFAQBtn.setSelected(newScreenIndex == 0);
        
        mContactBtn.setSelected(newScreenIndex == 1);
        
        mChangelogBtn.setSelected(newScreenIndex == 2);
    }
    
    /**
     * Reads a raw text resource
     * @param rawResourceId the text file resource, ex: <i>R.raw.raw_text</i>
     * @return file content as String
     */
    private String readRawFile (int rawResourceId) {
        // Any error, including a missing resource, is caught and printed, and the text appended
        // before it is returned; on an immediate failure that is an empty string.
        StringBuffer buff = new StringBuffer("");
        
        try {
            String line;
            InputStream is = getResources().openRawResource(rawResourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            while ((line = br.readLine()) != null) {
                // readLine drops line breaks, so each is put back and a word ending one line stays
                // apart from the next.
                buff.append(line).append('\n');
            }
            br.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return buff.toString();
    }
}
