/*
 * Lets the user type a query, narrows the contact list from the view model to entries whose name
 * or number contains it, and places a call to a tapped contact. Each text change and the search
 * key go through filterContacts, which cancels any running filter job, filters on the IO
 * dispatcher and posts the result back to the adapter on the main thread. refreshView then chooses
 * between the empty-result skeleton and the list with its ll_contact header. initView must run
 * before initListener, because the listeners use the lateinit mSearchAdapter.
 */
package com.cysavan.presentation.ui.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.cysavan.miriren.R
import com.cysavan.hileiaps.manager.MiriRenPS
import com.cysavan.hileiaps.manager.data.Caller
import com.cysavan.hileiaps.net.model.ContactResponse
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.presentation.ui.adapter.SearchAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.SearchContactViewModel
import com.cysavan.presentation.ui.widget.SearchEditText
import com.cysavan.presentation.ui.widget.SkeletonLayout
import com.cysavan.presentation.ui.widget.recyclerviewhelper.VerticalLayoutManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.EmoticonsKeyboardUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : BaseActivity() {
    private val mViewModel: SearchContactViewModel by viewModels()
    private lateinit var mSearchAdapter: SearchAdapter
    /**
     * Holds the latest filter result that is handed to the adapter; it is cleared and refilled on
     * each search, never replaced.
     */
    private val mFilterBaseContacts = ArrayList<ContactResponse>()
    private lateinit var mSkeletonLayout: SkeletonLayout
    /**
     * Kept so that a newer query can cancel the filter still running for an older one.
     */
    private var mFilterJob: Job? = null
    override fun getLayoutId(): Int = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 禁止横屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun initView() {
        mSkeletonLayout = SkeletonLayout(this)
        // The skeleton sits in the content area and shows the empty-result image and text.
        findViewById<LinearLayout>(R.id.fl_search_content).addView(mSkeletonLayout)
        mSkeletonLayout.setEmptyBg(R.drawable.bg_empty_search)
        findViewById<RecyclerView>(R.id.search_contact_rv).layoutManager = VerticalLayoutManager(this)
        mSearchAdapter = SearchAdapter()
        findViewById<RecyclerView>(R.id.search_contact_rv).adapter = mSearchAdapter
    }

    override fun initListener() {
        findViewById<TextView>(R.id.search_back).setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                NavigatorBack.navigateBackCommon(this@SearchActivity)
            }
        })

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(NavigationFinishClickListener(this))
        findViewById<LinearLayout>(R.id.root_search).setOnClickListener {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this)
        }

        // 设置item点击的监听事件
        mSearchAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == -1) return@setOnItemClickListener
            // The tapped row's no and name become the single Caller for the call; success does
            // nothing and failure shows a toast. The guard above skips taps that report position
            // -1.
            val participant = adapter.data[position] as ContactResponse
            //拨打电话给其他用户
            MiriRenPS.instance.callCreate(
                arrayListOf(Caller(participant.no, participant.name)),
                success = { },
                failure = { ToastUtils.show("呼叫失败") }
            )
        }
        findViewById<SearchEditText>(R.id.search_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Lowercasing with the default locale matches the lowercasing of name and number
                // in filterContacts, so "ANNA" becomes "anna" and finds "Joanna".
                filterContacts(s.toString().lowercase(Locale.getDefault()))
            }

            override fun afterTextChanged(s: Editable?) {
                // onTextChanged has already called filterContacts with an empty string, so only
                // the header needs hiding here.
                if (findViewById<SearchEditText>(R.id.search_et).text!!.isEmpty()) {
                    findViewById<LinearLayout>(R.id.ll_contact).visibility = View.GONE
                }
            }
        })
        findViewById<SearchEditText>(R.id.search_et).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v?.windowToken, 0) //隐藏键盘

                // Runs the same filter as typing does, so pressing search again with unchanged
                // text just repeats that query.
                filterContacts(findViewById<SearchEditText>(R.id.search_et).text.toString().lowercase(Locale.getDefault()))

            }
            // Returning false reports the action as not consumed.
            false
        }
    }

    /**
     * Empty queries are handled synchronously. Any other query reloads the full list from the view
     * model on every call.
     */
    fun filterContacts(name : String){
        mFilterJob?.cancel()
        // Clears both lists without asking the view model, so refreshView sees zero items and
        // shows the no-result message.
        if (name.isEmpty()) {
            mFilterBaseContacts.clear()
            mSearchAdapter.data.clear()
            mSearchAdapter.notifyDataSetChanged()
            refreshView()
        } else {
            mFilterJob = lifecycleScope.launch(Dispatchers.IO) {
                // A contact matches if either its lowercased name or its lowercased number
                // contains the query. For example, a contact with no name and number "5551234"
                // matches "123", while one whose name and number are both null never matches.
                val filteredList = mViewModel.getAddressBookList().filter { it.name?.lowercase(Locale.getDefault()) ?.contains(name) == true || it.no?.lowercase(Locale.getDefault()) ?.contains(name) == true }
                withContext(Dispatchers.Main) {
                    mFilterBaseContacts.clear()
                    mFilterBaseContacts.addAll(filteredList)
                    mSearchAdapter.setList(mFilterBaseContacts)
                    mSearchAdapter.notifyDataSetChanged()
                    refreshView()
                }
            }
        }
    }

    override fun refreshView() {
        // Zero items shows the no-result text. The second branch applies only when itemCount is
        // nonzero but data is empty, and it hides the header. Otherwise the header and the content
        // are shown.
        if (mSearchAdapter.itemCount == 0) {
            findViewById<LinearLayout>(R.id.ll_contact).visibility = View.GONE
            mSkeletonLayout.showSkeletonEmpty(getString(R.string.label_search_no_result))
        } else if (mSearchAdapter.data.isEmpty()) {
            findViewById<LinearLayout>(R.id.ll_contact).visibility = View.GONE
            mSkeletonLayout.showSkeletonContent()
        } else {
            findViewById<LinearLayout>(R.id.ll_contact).visibility = View.VISIBLE
            mSkeletonLayout.showSkeletonContent()
        }
    }
}
