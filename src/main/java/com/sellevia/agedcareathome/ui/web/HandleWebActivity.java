package com.sellevia.agedcareathome.ui.web;

/**
 * Web page for the card-handling (办证) links: the same screen as WebActivity, with extras
 * "title" and "url".
 */
public class HandleWebActivity extends WebActivity {
}
