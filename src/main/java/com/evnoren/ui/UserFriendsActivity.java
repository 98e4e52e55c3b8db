/*
 * Loads the contact list of the type named in the intent (friends, fans or followed) and groups it
 * by the first letter of each nickname's pinyin. getData sends one request. On success it copies
 * the contacts into a mutable list, sorts them by pinyin with comp, and walks them in order. The
 * first time each initial appears, a divider entry is inserted before that contact. A tap on a row
 * that is not a divider opens a chat room with that contact's user.
 */
package com.evnoren.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evnoren.BaseActivity;
import com.evnoren.R;
import com.evnoren.contact.ContactEntity;
import com.evnoren.contact.ContactListAdapter;
import com.evnoren.msg.GetContactsGenerator;
import com.evnoren.msg.MMPBMsg;
import com.evnoren.service.TcpCallback;
import com.evnoren.utils.PinyinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UserFriendsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener
{

	private int type;
	private ListView list;
	private ContactListAdapter adapter;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_fragment);
		setBack();
		// Defaults to friends when the extra is absent. An unknown value leaves the title unset
		// but is still sent as the request type.
		type = getIntent().getIntExtra("type", ContactFragement.TYPE_CONTACT_FRIEND);
		switch (type)
		{
		case ContactFragement.TYPE_CONTACT_FRIEND:
			setTitle("好友");
			break;
		case ContactFragement.TYPE_CONTACT_FANS:
			setTitle("粉丝");
			break;
		case ContactFragement.TYPE_CONTACT_CITE:
			setTitle("关注");
			break;
		}
		list = (ListView) findViewById(R.id.list);
		adapter = new ContactListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getData();
	}

	private void showProgress()
	{
		if (progress == null)
		{
			progress = new ProgressDialog(this);
			progress.setMessage("正在加载中...");
		}
		progress.show();
	}

	private void getData()
	{
		showProgress();
		GetContactsGenerator gen = new GetContactsGenerator(type);
		gen.sendRequest(this, new TcpCallback()
		{
			@Override
			public void onSuccess(Serializable obj)
			{
				progress.dismiss();
				MMPBMsg.MMContactListRes res = (MMPBMsg.MMContactListRes) obj;
				// With no contacts, the adapter keeps whatever it held before.
				if (res != null && res.getContactsCount() > 0)
				{
					List<ContactEntity> contacts = new ArrayList<ContactEntity>();
					List<String> dividers = new ArrayList<String>();
					List<MMPBMsg.MMContact> mmContacts = new ArrayList<MMPBMsg.MMContact>();
					// The response list is copied first because Collections.sort needs a list it
					// can modify.
					mmContacts.addAll(res.getContactsList());
					Collections.sort(mmContacts, comp);
					for (int i = 0; i < mmContacts.size(); i++)
					{
						MMPBMsg.MMContact c = mmContacts.get(i);
						String nickNamePinyin = PinyinUtils.getInstance(
								getApplicationContext()).getPinyin(
								c.getUser().getNickname());
						// Takes the first letter and upper-cases it, so "zhang" gives "Z". The
						// dividers list records the initials already emitted, so each letter gets
						// a single divider, placed before the first contact with that initial.
						String tag = nickNamePinyin.substring(0, 1);
						tag = tag.toUpperCase(Locale.getDefault());
						if (dividers.indexOf(tag) == -1)
						{
							ContactEntity dividerCE = new ContactEntity();
							dividerCE.tag = tag;
							dividerCE.isDivider = true;
							contacts.add(dividerCE);
							dividers.add(tag);
						}
						ContactEntity ce = new ContactEntity();
						ce.contact = c;
						ce.isDivider = false;
						ce.tag = tag;
						contacts.add(ce);
					}
					adapter.setData(contacts);
				}
			}

			@Override
			public void onFailue(int code, String msg)
			{
				progress.dismiss();
				Toast.makeText(getApplicationContext(),
						"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Divider entries carry no contact, so taps on them do nothing.
		ContactEntity entity = (ContactEntity) adapter.getItem(position);
		if (entity != null && entity.contact!=null)
		{
			Intent intent = new Intent(this, ChatRoomActivity.class);
			intent.putExtra("user",entity.contact.getUser());
			startActivity(intent);
		}

	}

	/**
	 * Initialized as a field before onCreate runs, so it is ready when getData's callback sorts.
	 * Full pinyin strings are compared with String.compareTo, which orders by character code.
	 */
	private Comparator<MMPBMsg.MMContact> comp = new Comparator<MMPBMsg.MMContact>()
	{

		@Override
		public int compare(MMPBMsg.MMContact lhs, MMPBMsg.MMContact rhs)
		{
			String pinL = PinyinUtils.getInstance(getApplicationContext())
					.getPinyin(lhs.getUser().getNickname());
			String pinR = PinyinUtils.getInstance(getApplicationContext())
					.getPinyin(rhs.getUser().getNickname());
			return pinL.compareTo(pinR);
		}
	};
}
