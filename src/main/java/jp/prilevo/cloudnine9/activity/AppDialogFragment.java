/*
 * A dialog fragment that shows app content as a modal or hover dialog. It passes its lifecycle
 * calls, view events and component lookups to a FragmentDelegation, and handles the navigation
 * behaviors itself. onCreateDialog picks the theme from the DIALOG_STYLE argument, and later
 * behaviors read that theme back with getTheme so new dialogs get the same style. Dialogs added by
 * push_nav record their opener in _parentAppDialog, so a close walks that chain and removes each
 * dialog in it. A reload adds a ReloadedDialogFragment beside the current dialog, and the old
 * dialog is removed only when the new one calls endDrawView.
 */
package jp.prilevo.cloudnine9.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import jp.prilevo.cloudnine9.R;
import jp.prilevo.cloudnine9.constants.EnumConst;
import jp.prilevo.cloudnine9.constants.EnumConst.BEHAVIOR_TYPE;
import jp.prilevo.cloudnine9.constants.EnumConst.EVENT_TYPE;
import jp.prilevo.cloudnine9.contents.CallBackInfo;
import jp.prilevo.cloudnine9.contents.behavior.IActivityResultReceiver;
import jp.prilevo.cloudnine9.contents.customview.ICustomView;
import jp.prilevo.cloudnine9.contents.event.AppEvent;

/**
 * ダイアログ型Fragment
 *
 */
public class AppDialogFragment extends DialogFragment implements IFragmentDelegation {
    /**
     * 委譲クラス。
     */
    protected FragmentDelegation delegate = new FragmentDelegation();
    /**
     * このダイアログの発行元ダイアログ。
     */
    private AppDialogFragment _parentAppDialog = null;
    /**
     * ダイアログのタイプ。
     */
    public BEHAVIOR_TYPE dialogType;

    /**
     * DIALOG_STYLE is read and setStyle is called before super.onCreateDialog, because the base
     * class builds the dialog with the theme set at that moment. valueOf throws if the argument is
     * absent or is not a constant name. Any type other than open_modal or open_hover keeps the
     * default theme.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogType = EnumConst.BEHAVIOR_TYPE.valueOf(getArguments().getString("DIALOG_STYLE"));
        // コンテンツ種別によって、モーダル画面、ホバー画面をセット。
        if (EnumConst.BEHAVIOR_TYPE.open_modal.equals(dialogType)) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.mordaldialog);
        } else if (EnumConst.BEHAVIOR_TYPE.open_hover.equals(dialogType)) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.hoverdialog);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    @Deprecated
    public void executeViewdidloadEvent() {
        //使用しない
    }

    /**
     * The delegate resumes after the base class, while onPause and onStop call it first.
     */
    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        delegate.onPause();
        super.onPause();
        getActivity().getSupportFragmentManager().saveFragmentInstanceState(this);
    }

    @Override
    public void onStop() {
        delegate.onStop();
        super.onStop();
    }

    /**
     * The delegate is bound to this fragment and its activity before it builds the view from the
     * arguments, such as the Bundle that executeBehaviorByFragment puts together.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        delegate.init(this, getActivity());
        return delegate.onCreateView(inflater, container, savedInstanceState, getArguments());
    }

    /**
     * Results go to the delegate, which is the same object that registerActivityResultReceiver
     * registers receivers with.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each execute...Event method fires the matching view event through the delegate;
     * executeViewdidloadEvent alone does nothing.
     */
    public void executeViewwillappearEvent() {
        delegate.trigger(EVENT_TYPE.viewwillappear);
    }

    public void executeViewdidappearEvent() {
        delegate.trigger(EVENT_TYPE.viewdidappear);
    }

    public void executeViewwilldisappearEvent() {
        delegate.trigger(EVENT_TYPE.viewwilldisappear);
    }

    public void executeViewdiddisappearEvent() {
        delegate.trigger(EVENT_TYPE.viewdiddisappear);
    }

    public void executeDidbecomeactiveEvent() {
        delegate.trigger(EVENT_TYPE.didbecomeactive);
    }

    public int registerActivityResultReceiver(IActivityResultReceiver receiver) {
        return delegate.registerActivityResultReceiver(receiver);
    }

    public void setEventListener() {
        delegate.setEventListener();
    }

    public void trigger(EVENT_TYPE event) {
        delegate.trigger(event);
    }

    /**
     * Does nothing here; ReloadedDialogFragment overrides it to remove the dialog it replaces.
     */
    public void endDrawView() {
        // no process
    }

    public void endBehavior(EVENT_TYPE event, BEHAVIOR_TYPE beh, CallBackInfo callBackInfo) {
        delegate.endBehavior(event, beh, callBackInfo);
    }

    /**
     * Handles the behaviors that add, remove or open dialogs and hands any other behavior to the
     * delegate. Returns false when there is no fragment manager, or when a modal or hover dialog
     * is asked for without a URL.
     */
    @Override
    public boolean executeBehaviorByFragment(BEHAVIOR_TYPE beh, final CallBackInfo callbackInfo) {
        FragmentManager fManager = getFragmentManager();
        // getFragmentManager is null while the fragment is detached, and then no transaction can
        // be made.
        if (fManager == null) {
            return false;
        }

        boolean isSuccess = true;

        //現ダイアログを再構成、本処理
        if (BEHAVIOR_TYPE.reload.equals(beh) || BEHAVIOR_TYPE.load_components.equals(beh)) {
            // Inline screen data wins; the URL is used only when arguments.data is null.
            // callbackInfo and its arguments must be non-null on this path.
            Bundle args = new Bundle();
            if (callbackInfo.arguments.data != null) {
                args.putSerializable("SCREEN_XMLDATA", callbackInfo.arguments.data);
            } else {
                args.putString("CONTENTS_URL", callbackInfo.url);
            }

            // コンテンツ種別によって、モーダル画面、ホバー画面をセット。
            if (getTheme() == R.style.mordaldialog) {
                args.putString("DIALOG_STYLE", BEHAVIOR_TYPE.open_modal.name());
            } else if (getTheme() == R.style.hoverdialog) {
                args.putString("DIALOG_STYLE", BEHAVIOR_TYPE.open_hover.name());
            }

            // The old dialog is removed only once the replacement has finished drawing, so the
            // screen is never empty (see ReloadedDialogFragment).
            AppDialogFragment newFrag = new ReloadedDialogFragment(this);
            //ダイアログを再構築。親関係を書き換え
            newFrag._parentAppDialog = this._parentAppDialog;
            // The replacement has copied this dialog's parent just above, so a later close still
            // walks the same chain.
            newFrag.setArguments(args);
            FragmentTransaction ft = fManager.beginTransaction();
            Log.i("backstacks", String.valueOf(fManager.getBackStackEntryCount()));
            //新しい画面を追加。ひもづける
            ft.add(newFrag, "");
            // The add is run at once through executePendingTransactions rather than left queued,
            // so the new dialog exists before the refresh view is released. The old dialog stays
            // until the new one calls endDrawView.
            ft.commit();
            // コミット実行。
            fManager.executePendingTransactions();

            // pullToRefresh呼び出し元としてのスニペット。
            if (callbackInfo.arguments.refreshView != null) {
                // Only a reload started from pull-to-refresh carries a refreshView; it is ended
                // here, after the new dialog was added.
                callbackInfo.arguments.refreshView.onRefreshComplete();
            }
        }
        // 本画面を取り除く処理。
        else if (BEHAVIOR_TYPE.pop_nav.equals(beh)) {
            // Removes only this dialog; its parent and any dialog it pushed stay in place.
            FragmentTransaction ft = fManager.beginTransaction();
            ft.remove(this);
            ft.commit();
        }
        // 本画面をスタックにつみ下位層に遷移する処理。
        else if (BEHAVIOR_TYPE.push_nav.equals(beh)) {
            // Unlike reload, push_nav always loads by URL and ignores arguments.data.
            Bundle args = new Bundle();
            args.putSerializable("CONTENTS_URL", callbackInfo.url);
            // コンテンツ種別よって、モーダル画面、ホバー画面をセット。
            if (getTheme() == R.style.mordaldialog) {
                args.putString("DIALOG_STYLE", BEHAVIOR_TYPE.open_modal.name());
            } else if (getTheme() == R.style.hoverdialog) {
                args.putString("DIALOG_STYLE", BEHAVIOR_TYPE.open_hover.name());
            }
            AppDialogFragment newFrag = new AppDialogFragment();
            //ダイアログの親はこのダイアログ。
            newFrag._parentAppDialog = this;
            // Because the child records this dialog as its parent, a close_modal or close_hover
            // from the child also removes this one.
            newFrag.setArguments(args);

            FragmentTransaction ft = fManager.beginTransaction();
            //新しい画面を追加。ひもづける
            ft.add(newFrag, "");
            // This commit is queued, so the child is added on the manager's next pass rather than
            // before this method returns.
            ft.commit();
        }
        //モーダル画面、ホバー画面を呼び出す処理。
        else if (BEHAVIOR_TYPE.open_modal.equals(beh) || BEHAVIOR_TYPE.open_hover.equals(beh)) {
            // Only this branch checks callbackInfo for null; without a URL nothing opens and the
            // method returns false.
            if (callbackInfo == null || callbackInfo.url == null) {
                Log.e(getClass().getSimpleName(), "モーダルもしくはホバーを開くのに必要な情報が設定されていません。");
                isSuccess = false;
            } else {
                // The opened dialog gets no _parentAppDialog, so a close from it removes only that
                // dialog.
                Bundle args = new Bundle();
                args.putSerializable("CONTENTS_URL", callbackInfo.url);
                // The behavior name becomes the style, so the new dialog's onCreateDialog picks
                // the modal or hover theme from it.
                args.putString("DIALOG_STYLE", beh.name());

                // new operatorによって生成するダイアログは、オープン対象のダイアログになる。
                AppDialogFragment frag = new AppDialogFragment();
                //エラーが発生しない限りshow処理が実行される。
                frag.show(fManager, "");
                frag.setArguments(args);
            }
        }
        //モーダル、ホバー画面を閉じる処理。
        else if (BEHAVIOR_TYPE.close_modal.equals(beh) || BEHAVIOR_TYPE.close_hover.equals(beh)) {

            FragmentTransaction ft = fManager.beginTransaction();
            // このダイアログから親をたどってリストにする
            List<AppDialogFragment> list = new ArrayList<AppDialogFragment>();
            // Collects this dialog and each ancestor through _parentAppDialog. For example, for C
            // pushed from B, which was pushed from A, the list is C, B, A.
            for (AppDialogFragment frag = this; frag != null; frag = frag._parentAppDialog) {
                list.add(frag);
            }
            // もっとも古いダイアログから順に削除する
            Collections.reverse(list);
            // After the reverse, removal runs A, B, C, all in the one transaction that is
            // committed below.
            for (AppDialogFragment f : list) {
                // close_modal hides each dialog before removing it; close_hover removes it without
                // hiding.
                if (BEHAVIOR_TYPE.close_modal.equals(beh)) {
                    //hide処理でダイアログを消す
                    ft.hide(f);
                }
                ft.remove(f);
            }
            ft.commit();
        }
        //現コンテンツに対する処理。
        else {
            // Any behavior not handled above acts on the current content through the delegate, and
            // the delegate's result is returned.
            isSuccess = delegate.executeBehaviorByFragment(beh, callbackInfo);
        }

        return isSuccess;
    }

    /**
     * Component ids, events and lookups are kept by the delegate; these methods only forward to
     * it.
     */
    @Override
    public HashSet<Integer> getComponentInsideIdMap() {
        return delegate.getComponentInsideIdMap();
    }

    @Override
    public void setComponentInsideIdMap(HashSet<Integer> componentInsideIdMap) {
        delegate.setComponentInsideIdMap(componentInsideIdMap);
    }

    @Override
    public HashMap<EVENT_TYPE, List<AppEvent>> getEventMap() {
        return delegate.getEventManager().getEventMap();
    }

    /**
     * Drops only the parent link, so this dialog no longer keeps its opener reachable; the
     * delegate is not touched.
     */
    @Override
    public void dispose() {
        _parentAppDialog = null;
    }

    @Override
    public void onDestroy() {
        // Unlike onPause and onStop, the delegate is destroyed after the base class.
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden-state changes, such as those caused by ft.hide during close_modal, are passed on
        // to the delegate.
        delegate.onHiddenChanged(hidden);
    }

    @Override
    public ICustomView getRootView() {
        return delegate.getRootView();
    }

    @Override
    public ICustomView getComponent(int id) {
        return delegate.getComponent(id);
    }

    @Override
    public void setComponent(int id, ICustomView node) {
        delegate.setComponent(id, node);
    }

    @Override
    public void setComponentDic(String id, int drawViewId) {
        delegate.setComponentDic(id, drawViewId);
    }

    @Override
    public ICustomView getComponent(String id) {
        return delegate.getComponent(id);
    }

    /**
     * The dialog that a reload builds. A public static class, so that the fragment manager can add
     * it and make it again when the state is restored; removeDialog is then null.
     * removeFlg limits the removal of the old dialog to the first call.
     */
    public static class ReloadedDialogFragment extends AppDialogFragment {

        // リフレッシュ完了処理用
        boolean removeFlg = false;
        /**
         * The dialog this one replaces; it is null when the framework re-creates this fragment
         * through the no-argument constructor.
         */
        AppDialogFragment removeDialog;

        /**
         * The fragment manager uses this constructor to re-create the fragment; removeDialog stays
         * null, so endDrawView then removes nothing.
         */
        public ReloadedDialogFragment() {
        }

        /**
         * Package-private; only the reload path in AppDialogFragment passes the dialog to remove.
         */
        ReloadedDialogFragment(AppDialogFragment removeDialog) {
            this.removeDialog = removeDialog;
        }

        @Override
        public void endDrawView() {
            // 古いレイヤーを削除(アニメーション制御なし)
            try {
                // Removal happens at most once, because removeFlg blocks later draws. If the old
                // dialog is detached and has no manager, it is skipped, and since the flag stays
                // false a later call tries again.
                if (!removeFlg && removeDialog != null && removeDialog.getFragmentManager() != null) {
                    FragmentTransaction ft = removeDialog.getFragmentManager().beginTransaction();
                    //旧コンテンツを削除
                    ft.remove(removeDialog);
                    ft.commit();
                    // Set only after commit returns, so an attempt that throws leaves it false and
                    // a later endDrawView retries.
                    removeFlg = true;
                }
            } catch (Throwable e) {
                // Any error is logged and swallowed, so the new dialog stays shown even when the
                // old one could not be removed.
                Log.e(getClass().getSimpleName(), "リロード時の古いフラグメント削除処理でエラーが発生しました。", e);
            }
        }
    }
}
