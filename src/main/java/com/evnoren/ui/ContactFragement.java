/*
 * Shows one contact category, fetched over TCP, as a list sorted by the pinyin of each nickname,
 * with a letter divider row before the first contact of each initial letter. Build it with
 * create() so the type is set before onCreateView, because onCreateView sends the request for that
 * type. The host can call scrollToTag to jump to a letter's divider once the view exists. Tapping
 * a contact row opens ChatRoomActivity for that user; divider rows ignore taps.
 */
package com.evnoren.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ContactFragement extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Contact categories. The chosen one is passed to GetContactsGenerator, and
	 * ContactsTabActivity compares its "type" intent extra against them.
	 */
	public static final int TYPE_CONTACT_FRIEND = 0;
	public static final int TYPE_CONTACT_FANS = 1;
	public static final int TYPE_CONTACT_CITE = 2;
	/**
	 * Defaults to TYPE_CONTACT_FRIEND (0) if setType is never called, and it is only read when
	 * onCreateView sends the request.
	 */
	private int type;
	private TextView emptyView;
	private ListView list;
	private ContactListAdapter adapter;
	
	/**
	 * Sorts by the same pinyin conversion that getData uses to build tags, so contacts with the
	 * same initial are next to each other and each letter's block stays in one piece;
	 * String.compareTo is case-sensitive.
	 */
	private Comparator<MMPBMsg.MMContact> comp = new Comparator<MMPBMsg.MMContact>(){
		@Override
		public int compare(MMPBMsg.MMContact lhs, MMPBMsg.MMContact rhs) {
			String pinL  =PinyinUtils.getInstance(getActivity()).getPinyin(lhs.getUser().getNickname());
			String pinR = PinyinUtils.getInstance(getActivity()).getPinyin(rhs.getUser().getNickname());
			return pinL.compareTo(pinR);
		}
		
	};

	public static ContactFragement create(int type) {
		ContactFragement fragement = new ContactFragement();
		fragement.setType(type);
		return fragement;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Needs onCreateView to have run, since it uses adapter and list. A null tag, or an adapter
	 * position of -1 (no row for that letter), leaves the scroll position unchanged.
	 */
	public void scrollToTag(String tag) {
		if (tag == null) {
			return;
		}
		int position = adapter.getTagPosition(tag);
		if (position != -1) {
			list.smoothScrollToPosition(position);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.contact_fragment, null);
		emptyView = (TextView) content.findViewById(R.id.emptyView);
		list = (ListView) content.findViewById(R.id.list);
		list.setEmptyView(emptyView);
		adapter = new ContactListAdapter(getActivity());
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// The request goes out as soon as the views exist, so the empty view must already be
		// attached to the list when the callback fires.
		getData();
		return content;
	}

	private void getData() {
		// While the request runs, the list's empty view doubles as the loading indicator.
		emptyView.setText("加载数据中");
		emptyView.setVisibility(View.VISIBLE);
		new GetContactsGenerator(type)
				.sendRequest(getActivity(), new TcpCallback() {

					@Override
					public void onSuccess(Serializable obj) {
						MMPBMsg.MMContactListRes res = (MMPBMsg.MMContactListRes) obj;
						if (res != null) {
							// A response with zero contacts keeps the empty view visible and
							// changes its text instead of filling the adapter.
							if (res.getContactsCount() > 0) {
								emptyView.setVisibility(View.GONE);
								List<ContactEntity> contacts = new ArrayList<ContactEntity>();
								List<String> dividers = new ArrayList<String>();
								List<MMPBMsg.MMContact> mmContacts = new ArrayList<MMPBMsg.MMContact>();
								// Sorting a separate list leaves the response's own list
								// untouched.
								mmContacts.addAll(res.getContactsList());
								Collections.sort(mmContacts, comp);
								for (int i = 0; i < mmContacts.size(); i++) {
									MMPBMsg.MMContact c = mmContacts.get(i);
									String nickNamePinyin = PinyinUtils
											.getInstance(getActivity())
											.getPinyin(
													c.getUser().getNickname());
									// The tag is the upper-cased first pinyin character; for
									// example "zhang" gives "Z".
									String tag = nickNamePinyin.substring(0, 1)
											.toUpperCase();
									// Because the list is sorted, this adds one divider per
									// letter, placed just before that letter's first contact. For
									// example, "an", "bai", "bo" become [A, an, B, bai, bo].
									if (dividers.indexOf(tag) == -1) {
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
							} else {
								emptyView.setText("暂无联系人");
							}
						} else {
							emptyView.setText("暂无联系人");
						}
					}

					@Override
					public void onFailue(int code, String msg) {
						// On failure the empty view stays visible with the no-contact text; the
						// toast is shown only while the fragment is still attached to an activity.
						emptyView.setText("暂无联系人");
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									"请求失败[" + code + "]:" + msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactEntity entity = (ContactEntity) adapter.getItem(position);
		// Divider entries have no contact, so taps on them do nothing.
		if (entity != null && entity.contact != null) {
			Intent intent = new Intent(getActivity(), ChatRoomActivity.class);
			intent.putExtra("user", entity.contact.getUser());
			startActivity(intent);
		}
	}
}
