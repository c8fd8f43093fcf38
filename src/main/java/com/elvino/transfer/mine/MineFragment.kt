/*
 * Hosts the mine page, which shows the user's avatar, name, and received and sent byte totals, and
 * wires each row to a ClickHandler. onViewCreated runs initData, initListener and initLiveData in
 * that order, so views are filled and observed only after the layout exists. The totals come from
 * DAO LiveData feeding the two SizeObserver fields. The name comes from an activity-scoped
 * PersonalInfoViewModel. A back press goes through an exit confirmation dialog that finishes the
 * activity.
 */
package com.elvino.transfer.mine

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.db.TransferDaoHolder
import app.util.Analytics
import app.util.AppHelper as ApplicationUtils
import app.util.AvatarUtils
import com.dorverel.share.transfer.R
import com.elvino.transfer.base.BaseFragment
import com.elvino.transfer.dialog.CustomDialog
import com.elvino.transfer.ext.setClickListener as onClick
import com.elvino.transfer.info.viewmodel.PersonalInfoViewModel
import com.elvino.transfer.main.viewmodel.ClickSendOrReceiveVM
import kotlinx.android.synthetic.main.frag_mine.*

class MineFragment : BaseFragment(R.layout.frag_mine) {
    // This is scoped to the activity, so the instance is shared with other fragments of the same
    // activity. Because it is lazy, the first access must come after the fragment is attached, or
    // requireActivity throws.
    private val personalInfoViewModel: PersonalInfoViewModel by lazy {
        ViewModelProvider(requireActivity()).get(PersonalInfoViewModel::class.java)
    }
    private val clickSendOrReceiveVM: ClickSendOrReceiveVM by lazy {
        ViewModelProvider(this).get(ClickSendOrReceiveVM::class.java)
    }

    // These are kept as fields so that initLiveData can remove exactly these instances before
    // observing again. Mode 0 writes the received total and mode 1 writes the sent total.
    val receiveSizeObserver: Observer<Long?> = SizeObserver(0, this)
    val sendSizeObserver: Observer<Long?> = SizeObserver(1, this)

    override fun getNavigateId(): Int = R.id.mineFragment

    override fun pageName(): String = "mine"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
        initLiveData()
    }

    override fun onBackPressed() {
        val title = getString(R.string.dialog_exit_confirm)
        val content = getString(R.string.dialog_want_exit_elvino_content)
        val positiveBtnText = getString(R.string.dialog_exit_elvino_positive)
        val negativeBtnText = getString(R.string.dialog_exit_elvino_negative)
        // The listener given to the dialog logs main_exit with the elapsed time only when
        // sorClicked is false. It then finishes the whole activity rather than popping this
        // fragment.
        CustomDialog.show(this, title, content, positiveBtnText, negativeBtnText, View.OnClickListener {
            if (!clickSendOrReceiveVM.sorClicked) {
                val usedTime = clickSendOrReceiveVM.elapsedTime
                Analytics.onEvent("act_click", linkedMapOf("act" to "main_exit", "used_time" to "$usedTime"))
            }
            requireActivity().finish()
        })
    }

    private fun initData() {
        val iconLevel = AvatarUtils.getAvatarRes()
        avatarImage.setImageResource(iconLevel)
    }

    private fun initListener() {
        // The ordinals must match the cases in ClickHandler.invoke: 0 to 2 open personal info, 3
        // share, 4 settings, 5 rate, 6 feedback, 7 update and 8 about.
        avatarLayout.onClick(action = ClickHandler(0, this))
        nameLayout.onClick(action = ClickHandler(1, this))
        editNameIv.onClick(action = ClickHandler(2, this))
        shareIv.onClick(action = ClickHandler(3, this))
        settingRelativeLayout.onClick(action = ClickHandler(4, this))
        rateRelativeLayout.onClick(action = ClickHandler(5, this))
        feedbackRelativeLayout.onClick(action = ClickHandler(6, this))
        updateRelativeLayout.onClick(action = ClickHandler(7, this))
        aboutRelativeLayout.onClick(action = ClickHandler(8, this))
    }

    private fun initLiveData() {
        val dao = TransferDaoHolder.transferObjectDao
        val receive = dao.getReceiveSize(ApplicationUtils.getIspProvider())
        // If the LiveData already has observers, this observer is removed first. LiveData refuses
        // to add the same observer again under a different owner, which happens when the view is
        // recreated and viewLifecycleOwner is a new object.
        if (receive.hasObservers()) {
            receive.removeObserver(receiveSizeObserver)
        }
        receive.observe(viewLifecycleOwner, receiveSizeObserver)
        val send = dao.getSendSize(ApplicationUtils.getIspProvider())
        if (send.hasObservers()) {
            send.removeObserver(sendSizeObserver)
        }
        send.observe(viewLifecycleOwner, sendSizeObserver)
        personalInfoViewModel.usernameLiveData.safeObserve(viewLifecycleOwner, Observer {
            nameTv.text = it
        })
    }

    // Avatar, name and edit-name clicks all arrive here and open the personal info screen with
    // false as its argument.
    fun editAvatar(view: View) {
        navigate(MineFragmentDirections.actionMineToPersonalInfo(false))
    }
}
