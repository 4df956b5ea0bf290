/*
 * Lets the user pick contacts from an organization tree or a contact grid, and returns the picks
 * to the calling activity as a conference invitation. requestData asks the view model for
 * organizations. The organization observer either builds a tree of ExpandNode and ItemNode from
 * parentNo links, or goes straight to a contact list. Tapping a leaf loads that organization's
 * contacts through the contactList observer. Checking a contact adds it to mSelectedContacts and
 * to the parallel id and name lists, which drive a bottom panel that switches between a one-row
 * horizontal strip and a grid of capped height. Confirming, or looking up a typed external number,
 * calls EventManager.callAddMember, sets RESULT_OK with an intent and finishes the activity.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.android.material.textfield.TextInputLayout
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.core.EventManager
import com.cysavan.hileiaps.net.api.apiService
import com.cysavan.hileiaps.net.model.ApiPagerResponse
import com.cysavan.hileiaps.net.model.ApiResponse
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.hileiaps.net.model.OrganizationResponse
import com.cysavan.hileiaps.utils.DebugUtils
import com.cysavan.hileiaps.utils.ExtUtils
import com.cysavan.publiclib.utils.StringUtils
import com.cysavan.hileiaps.utils.requestDefaultObservable
import com.cysavan.presentation.Constants
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.adapter.ContactSelectAdapter
import com.cysavan.presentation.ui.adapter.ContactSelectedAdapter
import com.cysavan.presentation.ui.adapter.node.ExpandNode
import com.cysavan.presentation.ui.adapter.node.ItemNode
import com.cysavan.presentation.ui.adapter.node.OnMultiNodeClickListener
import com.cysavan.presentation.ui.adapter.node.OrganizationNodeAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.base.init
import com.cysavan.presentation.ui.base.initFooter
import com.cysavan.presentation.ui.viewmodel.SelectContactViewModel
import com.cysavan.presentation.ui.widget.ClearEditText
import com.cysavan.presentation.ui.widget.DefineLoadMoreView
import com.cysavan.presentation.ui.widget.HiAlphaButton
import com.cysavan.presentation.ui.widget.SearchEditText
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.ScreenUtils
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * @description 选择联系人
 */
class SelectContactFragment : BaseLazyFragment() {

    override var TAG = "SelectContactFragment"

    companion object {

        fun newInstance(): SelectContactFragment {
            return SelectContactFragment()
        }
    }

    /**
     * Obtained through the fragment's viewModels delegate. It exposes the organizationList and
     * contactList LiveData observed in initListener, and the filterContacts observable used by the
     * search box.
     */
    private val mViewModel: SelectContactViewModel by viewModels()

    /**
     * Created lazily without locking, since it is only touched from the main thread. It holds
     * nodeList, the organization tree built by getNodeList.
     */
    private val nodeAdapter: OrganizationNodeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        OrganizationNodeAdapter()
    }

    /**
     * Both adapters are lateinit and assigned in initView, so initData, initListener and
     * requestData rely on initView having run first.
     */
    private lateinit var mContactAdapter: ContactSelectAdapter
    private lateinit var mContactSelectedAdapter: ContactSelectedAdapter
    private var onlyContact = false

    /**
     * Unfiltered contacts of the current organization, filled page by page by the contactList
     * observer, with the signed-in user removed.
     */
    private var mContacts = ArrayList<ContactResponse>()
    /**
     * Contacts the user has checked, matched by no in contain. Both adapters are handed this list
     * to render the selection.
     */
    private var mSelectedContacts = ArrayList<ContactResponse>()
    /**
     * Holds the latest search result. While a search result is shown, the contact adapter displays
     * this list instead of mContacts.
     */
    private var mFilterContacts = ArrayList<ContactResponse>()
    /**
     * invitedContactIds and invitedContactNames are parallel lists. Entry i of each belongs to the
     * same contact, and removeInvited removes both at the same index to keep them aligned.
     */
    private var invitedContactIds = ArrayList<String>()
    private var invitedContactNames = ArrayList<String>()
    /**
     * Horizontal manager for the collapsed one-row strip of selected contacts. mGridLayoutManager
     * is the multi-row alternative used when expanded.
     */
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    /**
     * True while the selected-contacts panel is in grid mode. clickPullIv and updatePullImage flip
     * it.
     */
    private var expandStatus = false
    /**
     * Upper bound on mSelectedContacts.size, set in initData as MAX_CALL_MEMBER minus the contacts
     * already in the call.
     */
    private var maxEnableSelectNum = 0
    /**
     * Index 0 is used as the screen width when computing mRvColumn. Index 1 is used as the height
     * when capping the panel at 60 percent.
     */
    private lateinit var mScreenSize: IntArray
    /**
     * How many 38dp chips fit across the screen. It is both the grid's span count and the
     * threshold for one row of selected contacts.
     */
    private var mRvColumn = 0
    /**
     * True while the external-number form replaces the organization and contact views.
     * onBackPressed checks it first.
     */
    private var isExternal = false
    /**
     * Organization whose contacts are listed, passed to every search and filter.
     * showOrganizationList sets it to null, so requests made while the tree is showing go out with
     * no organization.
     */
    private var currentOrgNo: String? = null
    private var footView: DefineLoadMoreView? = null
    /**
     * True when the contact list, rather than the tree, is visible. Together with currentTitle it
     * decides whether back returns to the tree.
     */
    private var isContact = false
    private val organizationList = ArrayList<OrganizationResponse>()
    private val nodeList = ArrayList<BaseNode>()
    /**
     * Title shown in tvSelectTitle. It is kept here so onBackPressed can restore it after the
     * external form hides it.
     */
    private var currentTitle = ""
    /**
     * Subscription of the pending search, replaced on each keystroke and disposed in
     * onDestroyView.
     */
    private var filterDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_contact
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setOnHandleBackPressed()
    }

    /**
     * Disposing here stops a search result that arrives late from reaching onNext, which calls
     * requireView and would fail once the view is gone.
     */
    override fun onDestroyView() {
        filterDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Binds the contact grid, the organization tree and the selected strip to their adapters. The
     * contact adapter gets mContacts as its list and mSelectedContacts as its selection.
     */
    override fun initView() {
        currentTitle = getString(R.string.select_contacts)
        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)?.isFocusable =
            false
        mContactAdapter = ContactSelectAdapter().apply {
            setList(mContacts)
            selectedContact = mSelectedContacts
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
            ?.init(GridLayoutManager(context, 2), mContactAdapter)
            ?.let {
                // The load-more footer asks for the next page of the current organization by
                // passing false as the first argument. Swipe refresh instead uses the default.
                footView = it.initFooter {
                    mViewModel.searchContactList(false, currentOrgNo)
                }
            }
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_organization)
            ?.init(VerticalLayoutManager(context), nodeAdapter)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.init {
            mViewModel.searchContactList(orgNo = currentOrgNo)
        }
        // Only created here. The strip's adapter is attached now, and the layout manager is
        // assigned later by updateExpandView and updatePullImage.
        mLinearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        mContactSelectedAdapter = ContactSelectedAdapter().apply {
            setList(mSelectedContacts)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
            .run {
                adapter = mContactSelectedAdapter
            }
    }

    /**
     * Worked example for the column count: a screen 1080 px wide at density 3 gives 38dp = 114 px,
     * and 1080 / 114 = 9 columns under integer division.
     */
    override fun initData() {
        mScreenSize =
            ScreenUtils.getScreenSize(activity)
        mRvColumn = (mScreenSize[0] / DeviceUtil.dip2px(38f))
        // The activity's "callingUsers" extra lists contacts already in the call. The adapter
        // treats them as disabled, and they count against the selection limit.
        val argument = activity?.intent?.getStringArrayListExtra("callingUsers")
        if (argument != null) {
            mContactAdapter.disableContact = argument
        }
        // With three calling users, for example, the user may check at most MAX_CALL_MEMBER minus
        // 3 contacts. Without the extra, the adapter's default disableContact list is used.
        maxEnableSelectNum = Constants.MAX_CALL_MEMBER - mContactAdapter.disableContact.size
        requireView().findViewById<SearchEditText>(R.id.et_search)
            .setHintTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.gray_color_level_2
                )
            )
    }

    override fun initListener() {
        // Three outcomes. A non-empty list that forms a tree shows the tree. A non-empty list with
        // no root shows contacts under the first organization's name. An empty list shows contacts
        // with a blank title.
        mViewModel.organizationList.observe(this, { organizationList ->
            if (organizationList.isNotEmpty()) {
                // Called before getNodeList, so currentOrgNo is null when the fallback branch
                // below requests contacts.
                showOrganizationList()
                this.organizationList.clear()
                this.organizationList.addAll(organizationList)
                getNodeList().takeIf {
                    it.isNotEmpty()
                }?.let {
                    currentTitle = getString(R.string.select_org)
                    requireView().findViewById<TextView>(R.id.tvSelectTitle).text = currentTitle
                    nodeList.clear()
                    nodeList.addAll(it)
                    nodeAdapter.setList(nodeList)
                } ?: run {
                    // No entry qualified as a root, so the first organization's name becomes the
                    // title. The contact request still goes out with the null currentOrgNo left by
                    // showOrganizationList.
                    currentTitle = this.organizationList[0].name
                    requireView().findViewById<TextView>(R.id.tvSelectTitle).text = currentTitle
                    showContactList()
                    mViewModel.searchContactList(orgNo = currentOrgNo)
                }
            } else {
                // The title becomes blank. onBackPressed then treats the contact list as the top
                // level and finishes instead of returning to a tree.
                currentTitle = ""
                requireView().findViewById<TextView>(R.id.tvSelectTitle).text = currentTitle
                showContactList()
                mViewModel.searchContactList(orgNo = currentOrgNo)
            }
        })
        // Each page's loadMoreFinish runs before the branches. A successful page either replaces
        // mContacts (refresh) or appends to it, while isFirstEmpty clears the list. A failure only
        // refreshes the empty state, or marks the footer with the error message.
        mViewModel.contactList.observe(this, { uiState ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
            DebugUtils.logI("getContactList isEmpty:${uiState.isEmpty},hasMore:${uiState.hasMore}")
            requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                ?.loadMoreFinish(uiState.isEmpty, uiState.hasMore)
            if (uiState.isSuccess) {
                if (!uiState.isFirstEmpty) {
                    if (uiState.isRefresh) {
                        mContacts.clear()
                        DebugUtils.logI("有数据:" + uiState.listData?.size, 1)
                        uiState.listData?.let { mContacts.addAll(it) }
                        // The signed-in user (MiriRenPS.currentNo) is taken out so that account is
                        // not offered for selection. Only the first match is removed.
                        if (mContacts.indexOfFirst { it.no == MiriRenPS.currentNo } != -1) {
                            mContacts.removeAt(mContacts.indexOfFirst { it.no == MiriRenPS.currentNo })
                        }
                        mContactAdapter.setList(mContacts)
                        refreshView()
                        return@observe
                    }
                    // Appending a later page. The signed-in user is removed again in case that
                    // account appears on this page.
                    uiState.listData?.let { mContacts.addAll(it) }
                    if (mContacts.indexOfFirst { it.no == MiriRenPS.currentNo } != -1) {
                        mContacts.removeAt(mContacts.indexOfFirst { it.no == MiriRenPS.currentNo })
                    }
                    mContactAdapter.setList(mContacts)
                    refreshView()
                    return@observe
                } else {
                    mContacts.clear()
                    mContactAdapter.setList(mContacts)
                    refreshView()
                }
            } else {
                // A failed refresh leaves mContacts unchanged and only re-evaluates the empty
                // view. A failed page load reports the error on the footer instead.
                if (uiState.isRefresh) refreshView()
                else requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                    ?.loadMoreError(0, uiState.errMessage)
            }
        })
        requireView().findViewById<TextView>(R.id.tvSelectBack)
            .setOnClickListener(activity?.let { NavigationFinishClickListener(it) })
        // mRvColumn must already be set by initData, because GridLayoutManager rejects a span
        // count below one.
        mGridLayoutManager = GridLayoutManager(activity, mRvColumn)
        requireView().findViewById<ImageView>(R.id.pull_imageview)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    clickPullIv()
                }
            })
        requireView().findViewById<LinearLayout>(R.id.root_create_group)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    EmoticonsKeyboardUtils.closeSoftKeyboard(activity)
                }
            })
        // Tapping a leaf organization makes it current, retitles the screen and requests its
        // contacts. ExpandNode entries have no no, so only leaves lead here.
        nodeAdapter.setItemNodeListener(object : OnMultiNodeClickListener() {
            override fun onMultiClick(item: ItemNode) {
                currentTitle = item.title
                requireView().findViewById<TextView>(R.id.tvSelectTitle).text = currentTitle
                currentOrgNo = item.no
                showContactList()
                mViewModel.searchContactList(orgNo = item.no)
            }
        })
        // Forwards to the public onCheckedChanged, which applies the limit and updates both
        // selection lists.
        mContactAdapter.setOnItemCheckedChangeListener(object :
            ContactSelectAdapter.OnItemCheckedChangeListener {
            override fun onCheckedChanged(
                checkBox: CompoundButton?,
                contact: ContactResponse,
                isChecked: Boolean
            ) {
                this@SelectContactFragment.onCheckedChanged(checkBox, contact, isChecked)
            }
        })
        // Tapping a chip in the selected strip deselects that contact. The null check guards
        // against a position with no item.
        mContactSelectedAdapter.setOnItemClickListener { _, _, position ->
            mContactSelectedAdapter.data[position]?.let {
                removeSelectContact(it)
            }
        }
        requireView().findViewById<TextView>(R.id.tvContactEnd).setOnClickListener {
            initExternalView()
        }
        requireView().findViewById<SearchEditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Filters on every change, lower-cased with the default locale. filterContacts
                // cancels the request started by the previous keystroke.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    filterContacts(s.toString().lowercase(Locale.getDefault()))
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        // The search action hides the keyboard and filters the current text once more. Returning
        // false lets the editor's default action handling continue.
        requireView().findViewById<SearchEditText>(R.id.et_search)
            .setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    (LeiaBoxUtils.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager)
                        .hideSoftInputFromWindow(v?.windowToken, 0)
                    filterContacts(
                            requireView().findViewById<SearchEditText>(R.id.et_search).text.toString()
                            .lowercase(Locale.getDefault())
                    )
                }
                false
            }
        // Both confirm labels share this handler. Only one of them is visible at a time, depending
        // on whether the panel is collapsed or expanded.
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv).setOnClickListener {
            confirmClickInvite()
        }
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).setOnClickListener {
            confirmClickInvite()
        }
        requireView().findViewById<HiAlphaButton>(R.id.btn_external)
            .setOnClickListener(object : OnMultiClickListener() {
                override fun onMultiClick(v: View?) {
                    // Spaces are stripped both in the blank check and in the key sent to the
                    // lookup, so "138 0000" is searched as "1380000".
                    if (checkInputRational()) {
                            checkInput(requireView().findViewById<ClearEditText>(R.id.editText_external).text.toString().replace(" ", ""))
                    }
                }
            })
    }

    /**
     * Recursively collects the children of organization from the flat organizationList by matching
     * parentNo to no. A child that has children of its own becomes an ExpandNode one level deeper.
     * A childless child becomes an ItemNode carrying its no, which makes it selectable.
     */
    private fun getItemNodeList(
        organization: OrganizationResponse,
        currentLevel: Int = 0
    ): ArrayList<BaseNode> {
        val nodeList = ArrayList<BaseNode>()
        organizationList.filter {
            it.parentNo == organization.no
        }.takeIf {
            it.isNotEmpty()
        }?.let {
            val newLevel = currentLevel + 1
            for (index in it.indices) {
                val currentItem = it[index]
                getItemNodeList(currentItem, newLevel).also { nodes ->
                    if (nodes.isNotEmpty()) {
                        DebugUtils.logI("getItemNodeList isNotEmpty:" + currentItem.name, 1)
                        ExpandNode(
                            nodes,
                            currentItem.name,
                            newLevel
                        ).apply {
                            nodeList.add(this)
                        }
                    } else {
                        DebugUtils.logI("getItemNodeList isRootNode:" + currentItem.name, 1)
                        ItemNode(
                            currentItem.name,
                            currentItem.no,
                            newLevel
                        ).apply {
                            nodeList.add(this)
                        }
                    }
                }
            }
            // Both branches return the same list, which is empty when the organization has no
            // children. The caller uses that empty list to recognise a leaf.
            return@getItemNodeList nodeList
        } ?: run {
            return@getItemNodeList nodeList
        }

    }

    /**
     * Roots are entries with an empty parentNo and a non-empty no. If there are none, entries
     * whose parentNo is "0" are used instead. Roots are built without a level argument, so their
     * children start at level 1 and grandchildren at level 2.
     */
    private fun getNodeList(): ArrayList<BaseNode> {
        val rootList = organizationList.filter {
            it.parentNo.isEmpty() && it.no.length > 0
        }.takeIf {
            it.isNotEmpty()
        } ?: organizationList.filter {
            it.parentNo == "0"
        }
        val result = ArrayList<BaseNode>()
        for (index in rootList.indices) {
            val currentItem = rootList[index]
            getItemNodeList(currentItem).also { nodes ->
                if (nodes.isNotEmpty()) {
                    DebugUtils.logI("getNodeList isNotEmpty", 1)
                    ExpandNode(
                        nodes,
                        currentItem.name
                    ).apply {
                        result.add(this)
                    }
                } else {
                    DebugUtils.logI("getNodeList isEmpty", 1)
                    ItemNode(
                        currentItem.name,
                        currentItem.no
                    ).apply {
                        result.add(this)
                    }
                }
            }
        }

        return result
    }

    /**
     * Passes the state before toggling: false renders the grid and true renders the strip, and the
     * flag is then flipped to match what is shown.
     */
    private fun clickPullIv() {
        updateExpandView(expandStatus)
        expandStatus = !expandStatus
    }

    /**
     * false sizes the panel for all selected rows and switches to the grid, true shrinks it back
     * to one 50dp row. The bottom bar is always the panel height plus 20dp, which leaves room for
     * the pull arrow.
     */
    private fun updateExpandView(isExpand: Boolean) {
        if (isExpand) {
            val rlParams =
                requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            rlParams.height = DeviceUtil.dip2px(50f)
            val bottomParams =
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            bottomParams.height =
                rlParams.height + DeviceUtil.dip2px(20f)
            requireView().findViewById<ImageView>(R.id.pull_imageview)
                .setImageResource(R.drawable.pull_up)
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomParams
            requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
                .layoutManager = mLinearLayoutManager
        } else {
            // Rows are size divided by columns, rounded up. With 9 columns and 20 selected, that
            // is 2 + 1 = 3 rows, so 3 × 38dp of chips plus a 50dp header.
            val rvHeight =
                ((mSelectedContacts.size / mRvColumn) + (if (mSelectedContacts.size % mRvColumn == 0) 0 else 1)) * DeviceUtil.dip2px(
                    38f
                )
            val rlParams =
                requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            rlParams.height = rvHeight + DeviceUtil.dip2px(50f)
            val rlHeight = rlParams.height
            // Capped at 60 percent of the screen height. On a screen 2000 px high, a panel
            // computed at 1300 px is set to 1200 px.
            if (rlHeight >= mScreenSize[1] * 6 / 10) {
                rlParams.height =
                    mScreenSize[1] * 6 / 10
            }
            val bottomParams =
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            bottomParams.height =
                rlParams.height + DeviceUtil.dip2px(20f)
            requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.pull_imageview)
                .setImageResource(R.drawable.sliding_pull_down)
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomParams
            requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
                .layoutManager = mGridLayoutManager
        }
    }

    /**
     * Returns false and shows the error on the input layout when the typed text is blank after
     * spaces are removed. Otherwise it leaves any earlier error as it was.
     */
    private fun checkInputRational(): Boolean {
        if (requireView().findViewById<ClearEditText>(R.id.editText_external).text.toString()
                .replace(" ", "").isEmpty()
        ) {
            val errorStr =
                resources.getString(R.string.exception_message_phone_not_null)
            requireView().findViewById<TextInputLayout>(R.id.externalInputLayout).error =
                errorStr
            requireView().findViewById<TextInputLayout>(R.id.externalInputLayout).isErrorEnabled =
                true
            return false
        }
        return true
    }

    /**
     * Looks the key up with mode "1". Constants.NEED_CONFIG_SEARCH_CONTACT and the third callback
     * both invite with the raw typed text. A retCode of 0 with items invites the first item by no
     * and name. Anything else only shows user_lost.
     */
    private fun checkInput(key: String) {
        requestDefaultObservable(
            {
                apiService.searchContact(
                    MiriRenPS.currentNo, MiriRenPS.conferenceId.toString(),
                    keyword = key, mode = "1"
                )
            },
            {
                if (it.retCode == Constants.NEED_CONFIG_SEARCH_CONTACT) {
                    // 直接使用输入内容邀请
                    resultCheck(
                        requireView().findViewById<ClearEditText>(R.id.editText_external).text.toString().replace(" ", "")
                    )
                } else if (it.retCode == 0) {
                    if (it.data?.items.isNullOrEmpty()) {
                        ToastUtils.show(R.string.user_lost)
                    } else {
                        // The non-null assertion follows the isNullOrEmpty check just above. Only
                        // the first match is invited, and a null first entry does nothing.
                        it.data!!.items.let { response ->
                            response[0]?.let { info -> resultCheck(info.no, info.name) }
                        }
                    }
                } else {
                    ToastUtils.show(R.string.user_lost)
                }
            },
            {
                resultCheck(
                    requireView().findViewById<ClearEditText>(R.id.editText_external).text.toString().replace(" ", "")
                )
            }
        )
    }

    /**
     * Shared ending for external invites. inviteName is "" when the typed text is sent as is. The
     * intent uses the same extra keys as confirmClickInvite.
     */
    private fun resultCheck(
        inviteString: String,
        inviteName: String = ""
    ) {
        EventManager.callAddMember(MiriRenPS.conferenceId, inviteString)
        val intent = Intent().apply {
            putExtra("334", inviteString)
            putExtra("335", inviteName)
        }
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Swaps the organization and contact area for the external-number form. currentTitle is left
     * untouched so onBackPressed can restore it.
     */
    private fun initExternalView() {
        isExternal = true
        requireView().findViewById<LinearLayout>(R.id.ll_corp)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvSelectTitle)?.setText(R.string.external_contacts)
        requireView().findViewById<RelativeLayout>(R.id.external_layout)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvContactEnd)?.visibility = View.GONE
    }

    /**
     * Public, and called from both search listeners.
     */
    @SuppressLint("CheckResult")
    fun filterContacts(name: String) {
        DebugUtils.logI("filterContacts name:$name")
        // Runs on every keystroke and again on the search key, and each call starts its own
        // request and cancels the previous one. Results replace the adapter list with mFilterContacts, while mContacts keeps
        // the unfiltered list. Errors are ignored, leaving the previous list on screen.
        filterDisposable?.dispose()
        filterDisposable = mViewModel.filterContacts(currentOrgNo, name)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribeWith(object :
                DisposableObserver<ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>>() {
                override fun onComplete() {

                }

                // The whole adapter list is replaced, and the views are switched to contact mode
                // even if the tree was showing. An empty result shows a zero member count and a
                // toast.
                override fun onNext(t: ApiResponse<ApiPagerResponse<ArrayList<ContactResponse>>>) {
                    mFilterContacts.clear()
                    mFilterContacts.addAll(t.data?.items ?: arrayListOf())
                    // Elvis binds tighter than >, so this reads (total ?: 0) > size. A total of 45
                    // with 20 returned gives true; null data gives 0 > 0, which is false. The footer's
                    // next page is one of the unfiltered list, so only an empty name offers it.
                    val hasMore = name.isEmpty() && t.data?.total ?: 0 > mFilterContacts.size
                    mContactAdapter.setList(mFilterContacts)
                    isContact = true
                    requireView().findViewById<SwipeRecyclerView>(R.id.rv_organization)?.visibility =
                        View.GONE
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility =
                        View.VISIBLE
                    requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                        ?.visibility = View.VISIBLE
                    requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                        ?.loadMoreFinish(mFilterContacts.isEmpty(), hasMore)
                    if (mFilterContacts.size == 0) {
                        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                            ?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.member_count)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.member_count)?.run {
                            text =
                                String.format(getString(R.string.label_member_count), 0)
                        }
                    } else {
                        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)
                            ?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.member_count)?.visibility =
                            View.GONE
                    }
                    if (mFilterContacts.isEmpty()) {
                        ToastUtils.show(R.string.contact_empty)
                    }
                }

                override fun onError(e: Throwable) {

                }


            })
    }

    /**
     * Starts the organization load, re-binds both adapters to the kept lists, and shows the pull
     * arrow only when the selection fills more than one row.
     */
    override fun requestData() {
        mViewModel.searchOrganizationList()
        mContactAdapter.setList(mContacts)
        mContactSelectedAdapter.setList(mSelectedContacts)
        requireView().findViewById<ImageView>(R.id.pull_imageview)
            ?.run {
                isVisible = mContactSelectedAdapter.itemCount > mRvColumn
            }
        mContactAdapter.run {
            notifyItemRangeChanged(0, data.size)
        }
        selectedNotifyDataSetChanged()
    }

    /**
     * Writes the selected count into both confirm labels and re-binds the strip, so the two labels
     * always agree.
     */
    private fun selectedNotifyDataSetChanged() {
        val formatStr = resources.getString(R.string.selected_count_confirm)
        val selectedCountConfirm = String.format(formatStr, mSelectedContacts.size)
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv)?.text =
            selectedCountConfirm
        requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand)?.text =
            selectedCountConfirm
        mContactSelectedAdapter.setList(mSelectedContacts)
    }

    /**
     * Nothing is sent unless both mSelectedContacts and invitedContactIds are non-empty. The ids
     * and the names are each joined by StringUtils.connectString, and the two strings go back in
     * the same index order.
     */
    private fun confirmClickInvite() {
        if (mSelectedContacts.size == 0 || invitedContactIds.size == 0) {
            ToastUtils.show(getString(R.string.not_selected_hint))
            return
        }
        val stringInvite: String = StringUtils.connectString(invitedContactIds)
        val stringNameInvite = StringUtils.connectString(invitedContactNames)
        val integer = MiriRenPS.conferenceId
        EventManager.callAddMember(integer, stringInvite)
        val intent = Intent().apply {
            putExtra("334", stringInvite)
            putExtra("335", stringNameInvite)
        }
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Does nothing for a contact that is not selected. Otherwise it removes the contact from the
     * id and name lists and from the selection, then notifies every row of the contact grid so its
     * checkbox reflects the removal.
     */
    private fun removeSelectContact(contact: ContactResponse) {
        if (!contain(contact)) return
        removeInvited(contact.no)
        remove(contact)
        mContactSelectedAdapter.setList(mSelectedContacts)
        mContactAdapter.run {
            selectedContact = mSelectedContacts
            notifyItemRangeChanged(0, data.size)
        }
        if (mSelectedContacts.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
        }
        updatePullImage()
        selectedNotifyDataSetChanged()
    }

    /**
     * Checking beyond the limit unchecks the box again and shows selected_count_out. With a limit
     * of 5 and 5 already selected, the sixth is refused. Duplicate checks and unchecks of an
     * unselected contact change no list, but the panel and labels are still refreshed.
     */
    fun onCheckedChanged(
        checkBox: CompoundButton?,
        contact: ContactResponse,
        isChecked: Boolean
    ) {
        if (isChecked && !contain(contact)) {
            if (mSelectedContacts.size + 1 > maxEnableSelectNum) {
                checkBox?.isChecked = false
                ToastUtils.show(requireActivity().resources.getString(R.string.selected_count_out))
            } else {
                mSelectedContacts.add(contact)
                invitedContactIds.add(contact.no)
                invitedContactNames.add(contact.name)
                mContactSelectedAdapter.setList(mSelectedContacts)
                if (!mSelectedContacts.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.ll_bottom_view)?.visibility = View.VISIBLE
                }
            }

        } else if (!isChecked && contain(contact)) {
            removeInvited(contact.no)
            remove(contact)
            mContactSelectedAdapter.setList(mSelectedContacts)
            if (mSelectedContacts.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view)?.visibility = View.GONE
            }
        }
        updatePullImage()
        selectedNotifyDataSetChanged()
    }

    /**
     * Re-lays out the panel after the selection changes, keeping the current mode. In grid mode,
     * dropping to one row or fewer (size at most mRvColumn) falls back to the strip and clears
     * expandStatus. Otherwise the grid is resized with the same rounding and 60 percent cap as
     * updateExpandView.
     */
    private fun updatePullImage() {
        if (expandStatus) {
            val rvHeight =
                ((mSelectedContacts.size / mRvColumn) + (if (mSelectedContacts.size % mRvColumn == 0) 0 else 1)) * DeviceUtil.dip2px(
                    38f
                )
            val rlParams =
                requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            val bottomParams =
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            if (mSelectedContacts.size <= mRvColumn) {
                expandStatus = false
                rlParams.height = DeviceUtil.dip2px(50f)
                // Here the bottom bar gets no extra 20dp, because the arrow is hidden.
                bottomParams.height = rlParams.height
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.pull_imageview)
                    .setImageResource(R.drawable.pull_up)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
                    .layoutManager = mLinearLayoutManager
            } else {
                rlParams.height = rvHeight + DeviceUtil.dip2px(50f)
                val rlHeight = rlParams.height
                if (rlHeight >= mScreenSize[1] * 6 / 10) {
                    rlParams.height =
                        mScreenSize[1] * 6 / 10
                }
                bottomParams.height =
                    rlParams.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.pull_imageview)
                    .setImageResource(R.drawable.sliding_pull_down)
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
                    .layoutManager = mGridLayoutManager
            }
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomParams
        } else {
            // In strip mode the panel stays 50dp. The arrow and its 20dp space appear only when
            // more contacts are selected than fit in one row, for example 10 selected with 9
            // columns.
            val rlParams =
                requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams
            val bottomParams =
                requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams
            rlParams.height = DeviceUtil.dip2px(50f)
            if (mSelectedContacts.size <= mRvColumn) {
                bottomParams.height = rlParams.height
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility = View.GONE
            } else {
                bottomParams.height =
                    rlParams.height + DeviceUtil.dip2px(20f)
                requireView().findViewById<ImageView>(R.id.pull_imageview).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<ImageView>(R.id.pull_imageview)
                .setImageResource(R.drawable.pull_up)
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv_expand).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.create_group_confirm_tv).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvSelectedContacts)
                .layoutManager = mLinearLayoutManager
            requireView().findViewById<RelativeLayout>(R.id.rlSelectedContacts).layoutParams =
                rlParams
            requireView().findViewById<LinearLayout>(R.id.ll_bottom_view).layoutParams =
                bottomParams
        }
    }

    /**
     * Shows the zero member count when mContacts is empty. The empty_member toast appears only
     * when an organization is chosen, so the no-organization case shows just the zero count.
     */
    override fun refreshView() {
        DebugUtils.logI("update Contact size:" + mContacts.size)
        if (mContacts.size == 0) {
            requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)?.visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.member_count).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.member_count).run {
                text = String.format(getString(R.string.label_member_count), 0)
            }
            if (!ExtUtils.isNullString(currentOrgNo)) {
                ToastUtils.show(R.string.empty_member)
            }
        } else {
            requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)?.visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.member_count).visibility = View.GONE
        }
    }

    /**
     * Identity is the contact's no, so two objects for the same person count as one selection.
     */
    private fun contain(contact: ContactResponse): Boolean {
        for (select in mSelectedContacts) {
            if (select.no == contact.no) {
                return true
            }
        }
        return false
    }

    /**
     * Looks the index up in the id list and applies it to the name list too. An unknown no is
     * ignored.
     */
    private fun removeInvited(no: String) {
        val index = invitedContactIds.indexOf(no)
        if (index == -1) return
        invitedContactIds.removeAt(index)
        invitedContactNames.removeAt(index)
    }

    /**
     * Matches by == (ContactResponse's equals), unlike contain, which matches by no. Every equal
     * entry is removed through the iterator, which avoids modifying the list while looping over
     * it.
     */
    private fun remove(contact: ContactResponse) {
        val iterator: MutableIterator<ContactResponse> = mSelectedContacts.iterator()
        while (iterator.hasNext()) {
            val s: ContactResponse = iterator.next()
            if (s == contact) {
                iterator.remove()
            }
        }
    }

    /**
     * Switches to contact mode. By default it empties the adapter first, so an earlier
     * organization's contacts do not show while the new request is loading.
     */
    private fun showContactList(clearContact: Boolean = true) {
        isContact = true
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_organization)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.VISIBLE
        if (clearContact) {
            mContactAdapter.setList(arrayListOf())
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)?.visibility =
            View.VISIBLE
    }

    /**
     * Returns to the tree and clears currentOrgNo, so later searches and filters carry no
     * organization.
     */
    private fun showOrganizationList() {
        isContact = false
        currentOrgNo = null
        requireView().findViewById<SwipeRecyclerView>(R.id.rv_organization)?.visibility =
            View.VISIBLE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.visibility = View.GONE
        requireView().findViewById<SwipeRecyclerView>(R.id.create_group_rvContacts)?.visibility =
            View.GONE
        requireView().findViewById<TextView>(R.id.member_count)?.visibility = View.GONE
    }

    /**
     * Back is handled in layers. It first closes the external form and restores the saved title.
     * Then it returns from a titled contact list to the tree. Otherwise it finishes the activity.
     */
    fun onBackPressed() {
        if (isExternal) {
            isExternal = false
            requireView().findViewById<LinearLayout>(R.id.ll_corp)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.external_layout)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSelectTitle).text =
                currentTitle
            requireView().findViewById<TextView>(R.id.tvContactEnd).visibility = View.VISIBLE
        } else if (isContact && currentTitle.isNotEmpty()) {
            currentTitle = getString(R.string.select_org)
            requireView().findViewById<TextView>(R.id.tvSelectTitle).text = currentTitle
            showOrganizationList()
        } else {
            activity?.finish()
        }
    }
}
