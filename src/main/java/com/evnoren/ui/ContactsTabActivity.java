/*
 * Holds the contact list fragments as tabs, chosen by a radio group, and adds a letter quick bar
 * plus a title-bar icon that opens SearchContactActivity. onCreate registers the cite and fans
 * tabs. When the launching intent's "type" extra is TYPE_CONTACT_FANS, it checks the fans radio
 * button, and onCheckedChanged switches to that tab. Quick-bar letter taps go to whichever tab is
 * current, which calls scrollToTag on it.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.evnoren.R;
import com.evnoren.TabActivity;
import com.evnoren.utils.QuickBarTools;

public class ContactsTabActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, QuickBarTools.OnTagClickListener, View.OnClickListener {
	private static final String TAG_FRIEND = "friend";
	private static final String TAG_CITE = "cite";
	private static final String TAG_FANS = "fans";
	private RadioGroup tabBar;
	private ContactFragement friendFragment;
	private ContactFragement fansFragment;
	private ContactFragement citeFragment;
	private QuickBarTools quickTools;
	private ImageView toAddContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_tab_activity);
		setTitle("联系人");
		setBack();
		// The add-contact icon sits on the right of the title bar; this class's onClick tells it
		// apart by identity.
		toAddContact = createTitleImageView(R.drawable.add_human);
		addTitleRight(toAddContact);
		toAddContact.setPadding(10, 10, 10, 10);
		toAddContact.setOnClickListener(this);
		tabBar = (RadioGroup) findViewById(R.id.tabBar);
		tabBar.setOnCheckedChangeListener(this);
		citeFragment = ContactFragement.create(ContactFragement.TYPE_CONTACT_CITE);
		addTab(TAG_CITE, citeFragment);
		fansFragment = ContactFragement.create(ContactFragement.TYPE_CONTACT_FANS);
		addTab(TAG_FANS, fansFragment);
		// Without the extra, the default is cite. Checking the fans radio button fires
		// onCheckedChanged, which selects the fans tab.
		if (getIntent().getIntExtra("type", ContactFragement.TYPE_CONTACT_CITE) == ContactFragement.TYPE_CONTACT_FANS) {
			tabBar.check(R.id.contact_fans);
		}

		quickTools = new QuickBarTools((LinearLayout) findViewById(R.id.quickBar));
		quickTools.setOnTagClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio id to its tab tag; any other id leaves the current tab as it is.
		switch (checkedId) {
		case R.id.contact_friend:
			setCurrentTab(TAG_FRIEND);
			break;
		case R.id.contact_cite:
			setCurrentTab(TAG_CITE);
			break;
		case R.id.contact_fans:
			setCurrentTab(TAG_FANS);
			break;
		}
	}

	@Override
	public void onTagClick(String tag) {
		// The cast holds for every tab added in onCreate, all of which are ContactFragement
		// instances.
		ContactFragement current = (ContactFragement) getCurrentTab();
		current.scrollToTag(tag);
	}

	@Override
	public void onClick(View v) {
		if (v == toAddContact) {
			Intent intent = new Intent(this, SearchContactActivity.class);
			startActivity(intent);
		}
	}
}
