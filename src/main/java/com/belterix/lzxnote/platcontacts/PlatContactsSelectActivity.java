/*
 * Hosts a contact-picking fragment and connects it to the rest of the app. If the intent has a
 * "selectInfo" extra, it holds members that are already chosen. These are turned into new
 * TreeNodeDTOs each time the fragment asks for the current selection. The fragment's key-value
 * cache is kept in this activity's map. When the fragment reports a non-null selection, the
 * selection is posted on the default EventBus as a TYPE_CHOOSE_CONTACTS event and the activity
 * finishes.
 */
package com.belterix.lzxnote.platcontacts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belterix.lzxnote.R;
import com.belterix.lzxnote.event.BaseEvent;
import com.belterix.lzxnote.event.EventConfig;
import com.belterix.lzxnote.group.bean.GroupMemberInfo;
import com.belterix.lzxnote.platcontacts.bean.PlatUserInfo;
import com.belterix.lzxnote.platcontacts.bean.TreeNodeDTO;
import com.belterix.lzxnote.platcontacts.fragment.PlatContactsSelectFragment;
import com.belterix.lzxnote.utils.UIhelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PlatContactsSelectActivity extends AppCompatActivity {

    /**
     * The map lives only as long as this activity instance. The fragment reaches it through
     * CacheListener with HashMap rules: a repeated key overwrites the old value, and a missing key
     * returns null.
     */
    private Map<String, TreeNodeDTO> cacheTreeNode = new HashMap<>();
    private List<GroupMemberInfo> selectMemberInfos;
    private PlatUserInfo platUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plat_contacts_select);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            // This is an unchecked cast. The list stays null when there are no extras or the key
            // is absent.
            selectMemberInfos = (List<GroupMemberInfo>) extras.getSerializable("selectInfo");
        }
        toSelectPlatContactsFragment();
    }

    private void toSelectPlatContactsFragment() {
        PlatContactsSelectFragment fragment = new PlatContactsSelectFragment();
        Bundle bundle = new Bundle();
        // The fragment receives "isDistrict" as false.
        bundle.putBoolean("isDistrict",false);
        fragment.setArguments(bundle);
        fragment.setCacheListener(new PlatContactsSelectFragment.CacheListener() {
            @Override
            public TreeNodeDTO getCacheData(String key) {
                return cacheTreeNode.get(key);
            }

            @Override
            public void cacheData(String key, TreeNodeDTO dto) {
                cacheTreeNode.put(key,dto);
            }
        });
        fragment.setSelectListener(new PlatContactsSelectFragment.SelectListener() {
            @Override
            public List<TreeNodeDTO> getSelected() {
                // Returns null, not an empty list, when no preselected members were passed. Each
                // member's id fills both userId and id, and a fresh list is built on every call.
                List<TreeNodeDTO> list = null;
                if(selectMemberInfos!=null) {
                    list = new ArrayList<>();
                    TreeNodeDTO treeNodeDTO = null;
                    for (GroupMemberInfo groupMemberInfo : selectMemberInfos) {
                        treeNodeDTO = new TreeNodeDTO();
                        treeNodeDTO.setUserId(groupMemberInfo.getId());
                        treeNodeDTO.setId(groupMemberInfo.getId());
                        treeNodeDTO.setText(groupMemberInfo.getName());
                        list.add(treeNodeDTO);
                    }
                }
                return list;
            }

            @Override
            public void onSelected(List<TreeNodeDTO> selected) {
                // A null selection is ignored and the activity stays open. Otherwise the list is
                // posted before finishing, so subscribers receive it as this screen closes.
                if(selected!=null) {
                    EventBus.getDefault().post(new BaseEvent(EventConfig.TYPE_CHOOSE_CONTACTS, selected));
                    finish();
                }
            }
        });
        UIhelper.addFragmentToStack(this,fragment);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
