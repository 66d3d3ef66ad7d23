/*
 * Builds an admin control screen whose grid of sections is trimmed by permission checks and whose
 * tiles route to other screens by fragment name. onCreate reads the mode string into type.
 * onCreateView then inflates the layout into the inherited view field, sets the floating button,
 * runs fillPermissions, wires every tile to onClick and tints the tile icons. onClick either
 * switches mode, which changes the header and type, or asks the host activity to open a named
 * fragment; the publish tile picks its target from type and the current plan id. Scrolling the
 * stats area toggles a shade through onScrollChanged. The host must be a MyApp, since every
 * openFragment call casts to it.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.global.ScrollViewListener;
import com.models.adminManager;
import com.paptap.R;

import devTools.appHelpers;

import ui.objects.ScrollViewExt;

/**
 * Serves as the click listener for all tiles and as the scroll listener for the stats scroll view,
 * so both callbacks below run on this instance.
 */
public class EditFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener{

    private ImageView appIcon;

    /**
     * Mode key passed to setInnerHeader; it starts as the "mType" argument, is replaced by the
     * promote, edit and engage tabs, and is read by the publish tile to pick a screen.
     */
    String type;

    private float lastX;
    private boolean statsLoaded;
    private ViewFlipper viewFlipper;

    private ImageView dot0,dot1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments Bundle carrying "mType": the publish tile calls type.equals, so
        // type must be non-null by the time that tile is clicked.
        type = getArguments().getString("mType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in the inherited view field before super.onCreateView runs, so the
        // field already holds it during that call; the super return value is ignored and this
        // field is what gets returned.
        view = inflater.inflate(R.layout.admin_preview_edit_fragment, container,false);
        super.onCreateView(inflater,container,savedInstanceState);

        // The floating button is made visible only when neither "userActionsButton" nor "users" is
        // hidden; otherwise its current visibility is left unchanged.
        if (!adminManager.hideByPermission("userActionsButton")&&!adminManager.hideByPermission("users")) {
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }
        ((MyApp) getActivity()).setInnerFragmetUI(true,false);
        setInnerHeader(type);

        // Registering this fragment routes every scroll of the stats area to onScrollChanged,
        // which drives the header shade.
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);

        // Permissions are applied before listeners are attached; tiles inside hidden sections
        // still get a listener but cannot be reached while gone.
        fillPermissions();

        view.findViewById(R.id.ic_promote).setOnClickListener(this);
        view.findViewById(R.id.ic_edit).setOnClickListener(this);
        view.findViewById(R.id.ic_engage).setOnClickListener(this);
        view.findViewById(R.id.contactInfo).setOnClickListener(this);
        view.findViewById(R.id.editBrand).setOnClickListener(this);
        view.findViewById(R.id.businessAddress).setOnClickListener(this);
        view.findViewById(R.id.workingHours).setOnClickListener(this);
        view.findViewById(R.id.switchLayout).setOnClickListener(this);
        view.findViewById(R.id.switchStyle).setOnClickListener(this);

        view.findViewById(R.id.chat).setOnClickListener(this);
        view.findViewById(R.id.members).setOnClickListener(this);
        view.findViewById(R.id.groups).setOnClickListener(this);

        view.findViewById(R.id.employees).setOnClickListener(this);
        view.findViewById(R.id.publishLabel).setOnClickListener(this);
        view.findViewById(R.id.services).setOnClickListener(this);
        view.findViewById(R.id.classes).setOnClickListener(this);

        view.findViewById(R.id.products).setOnClickListener(this);
        view.findViewById(R.id.prodCategory).setOnClickListener(this);

        view.findViewById(R.id.coupons).setOnClickListener(this);
        view.findViewById(R.id.rewardCards).setOnClickListener(this);

        view.findViewById(R.id.shopOrders).setOnClickListener(this);






        // These tiles' icons are tinted with the disabled colour, while the block further down
        // tints the enabled tiles black.
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.imageCoupon)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );

        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.inviteContactsImg)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.inviteFriendsImg)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.postToFacebookImg)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );

        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.imidiatePushImg)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.scheduledPushImg)),   ContextCompat.getColor(getActivity(), R.color.admindisabled)  );



        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.imageServices)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.imageEmployee)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.ic_classes)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.ic_product)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.ic_prod_category)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.imageCoupon)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.ic_reward)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );
        appHelpers.changePngColor(   ((ImageView)view.findViewById(R.id.ic_shop_orders)),   ContextCompat.getColor(getActivity(), R.color.adminBlack)  );

        // The session value is read twice, once for the empty check and once for the text; when it
        // is empty the layout's own domain text stays.
        if (!appHelpers.getSession("DisplayDomain",getActivity()).isEmpty())
        {
            ((TextView)view.findViewById(R.id.messDomain)).setText(appHelpers.getSession("DisplayDomain",getActivity()));

        }






        return view;
    }

    // Every permission check hides its own section; a group label is hidden only when all its sections are hidden.
    private void fillPermissions ( ) {

        // In each group the first check assigns allHide outright and the rest AND onto it, so the
        // reset to true never decides a result by itself; a label goes only when every counted
        // check returned true.
        boolean allHide = true;

        // Each call sits left of &&, so it runs even after an earlier check returned false;
        // writing allHide && call would short-circuit and skip the later sections' checks.
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secInviteContacts),"inviteContacts");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secInviteFriends),"inviteFriends") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secPostToFacebook),"postToFacebook") && allHide;

        if (allHide) {view.findViewById(R.id.spread_the_word).setVisibility(View.GONE);}
        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secEditBrand),"editBrand");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secTheme),"switchTheme") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secNavigation),"navigationBar") && allHide;

        if (allHide) {view.findViewById(R.id.appearanceLabel).setVisibility(View.GONE);}
        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secContactInfo),"contactInfo");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secWorkingHours),"workingHours") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secBusinesAddress),"businessAddress") && allHide;

        if (allHide) {view.findViewById(R.id.generalInfoLabel).setVisibility(View.GONE);}
        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secServices),"services");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secEmployees),"employees") && allHide;
        // Group booking depends on three keys and goes when any of employees, groupBooking or
        // services is hidden; the one-argument form serves only as a test and the section is
        // hidden here.
        if (adminManager.hideByPermission("employees")||adminManager.hideByPermission("groupBooking")||adminManager.hideByPermission("services")) {
            view.findViewById(R.id.secGroopBooking).setVisibility(View.GONE);
        }

        // The owner flag is true only when the "isOwner" session value equals "1"; when
        // hideByOwner returns true, the two filler sections beside subscription go with it.
        if (adminManager.hideByOwner(view.findViewById(R.id.secSubscription),appHelpers.getSession("isOwner",getContext()).equals("1"))) {
            view.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }

        // The booking label follows only services and employees: with services hidden and
        // employees shown, allHide is false and the label, subscription and fillers all stay.
        if (allHide) {
            view.findViewById(R.id.bookingLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secSubscription).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_2).setVisibility(View.GONE);
            view.findViewById(R.id.secEmpty4_3).setVisibility(View.GONE);
        }

        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secCoupons),"coupons");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secLoyaltyCards),"loyaltyCards") && allHide;
        // The saving cards owner check does not feed allHide, so the retention label follows
        // coupons and loyalty cards alone and then takes saving cards down with it.
        adminManager.hideByOwner(view.findViewById(R.id.secSavingCards),appHelpers.getSession("isOwner",getContext()).equals("1"));
        if (allHide) {
            view.findViewById(R.id.retationLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secSavingCards).setVisibility(View.GONE);
        }
        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secProducts),"products");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secProductsCategory),"productCategory") && allHide;
        // Payment settings is checked on its own and not counted; it is hidden together with the
        // shop label once products and product categories are both hidden.
        adminManager.hideByPermission(view.findViewById(R.id.secPaymentSettings),"paymentSettings");


        if (allHide) {
            view.findViewById(R.id.shopLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secPaymentSettings).setVisibility(View.GONE);
        }
        allHide = true;

        allHide = adminManager.hideByPermission(view.findViewById(R.id.secUsers),"users");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secGroups),"groups") && allHide;
        // Chat needs both users and chat: if either is hidden the chat section goes, regardless of
        // the VIP label, which follows users and groups.
        if (adminManager.hideByPermission("users")||adminManager.hideByPermission("chat")) {

            view.findViewById(R.id.secChat).setVisibility(View.GONE);

        }

        if (allHide) {view.findViewById(R.id.vipLabel).setVisibility(View.GONE);}
        allHide = true;

        // The sales label follows shop orders alone; booking and purchase subscriptions are
        // checked but not counted, and both are hidden together with the label.
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secShopOrders),"shopOrders");
        adminManager.hideByPermission(view.findViewById(R.id.secBooking),"booking");
        adminManager.hideByOwner(view.findViewById(R.id.secPurchaseSubscriptions),appHelpers.getSession("isOwner",getContext()).equals("1"));
        if (allHide) {
            view.findViewById(R.id.salesLabel).setVisibility(View.GONE);
            view.findViewById(R.id.secBooking).setVisibility(View.GONE);
            view.findViewById(R.id.secPurchaseSubscriptions).setVisibility(View.GONE);
        }


        allHide = true;

        // Five campaign checks decide the push label; the subscription promotion owner check is
        // not counted and is hidden together with the label.
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secImidiatePush),"imidiateCampaigns");
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secSheduledPush),"scheduledCampaigns") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secGreetingCards),"greetingCards") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secPromoteCoupon),"promoteCoupon") && allHide;
        allHide = adminManager.hideByPermission(view.findViewById(R.id.secPromoteLoyalty),"promoteLoyalty") && allHide;
        adminManager.hideByOwner(view.findViewById(R.id.secPromoteSubscription),appHelpers.getSession("isOwner",getContext()).equals("1"));
        if (allHide) {
            view.findViewById(R.id.pushNotification).setVisibility(View.GONE);
            view.findViewById(R.id.secPromoteSubscription).setVisibility(View.GONE);
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The three tabs rewrite only the header and the type field; type then changes what the
        // publish tile opens.
        if (v.getId() == R.id.ic_promote) {
            setInnerHeader("promote");
            type="promote";
        }
        if (v.getId() == R.id.ic_edit) {
            setInnerHeader("edit");
            type="edit";
        }
        if (v.getId() == R.id.ic_engage) {
            setInnerHeader("engage");
            type="engage";
        }
        // Each remaining tile asks the MyApp host to open a fragment by class name; ids are
        // compared in independent ifs, not else-if.
        if (v.getId() == R.id.contactInfo) {
            ((MyApp)getActivity()).openFragment("ContactInfoFragment",true);
        }

        if (v.getId() == R.id.editBrand) {
            ((MyApp)getActivity()).openFragment("BrandFragment",true);
        }
        if (v.getId() == R.id.businessAddress) {
                ((MyApp)getActivity()).openFragment("AddressFragment",true);
        }
        if (v.getId() == R.id.workingHours) {
            ((MyApp)getActivity()).openFragment("WorkingHoursFragment",true);
        }
        if (v.getId() == R.id.switchLayout) {
            ((MyApp)getActivity()).openFragment("SwitchLayoutFragment",true);
        }
        if (v.getId() == R.id.switchStyle) {
                ((MyApp)getActivity()).openFragment("SwitchStyleFragment",true);
        }

        // Chat and members open the same customers screen and differ only in the "module" value
        // placed in the bundle.
        if (v.getId() == R.id.chat) {
            Bundle bundle = new Bundle();

            bundle.putString("module","chat");
            ((MyApp)getActivity()).openFragment("CustomersFragment",true,bundle);
        }

        if (v.getId() == R.id.members) {
            Bundle bundle = new Bundle();
            bundle.putString("module","customers");
            ((MyApp)getActivity()).openFragment("CustomersFragment",true,bundle);
        }

        if (v.getId() == R.id.groups) {
            ((MyApp)getActivity()).openFragment("GroupsFragment",true);
        }


        if (v.getId() == R.id.employees) {
            ((MyApp)getActivity()).openFragment("EmployeesFragment",true);
        }

        if (v.getId() == R.id.services) {
            ((MyApp)getActivity()).openFragment("ServiceFragment",true);
        }

        if (v.getId() == R.id.classes) {
            ((MyApp)getActivity()).openFragment("ClassesFragment",true);
        }

        // Engage mode always opens plans; otherwise a current plan id of "0" opens plans and any
        // other id opens submission, e.g. type "edit" with plan "0" gives PlansFragment, with plan
        // "7" gives SubmissionFragment.
        if (v.getId() == R.id.publishLabel) {

            if (type.equals("engage")) {
                ((MyApp)getActivity()).openFragment("PlansFragment",true);
            } else if (((MyApp)getActivity()).appData.getCurrent_plan_id().equals("0")) {

                ((MyApp)getActivity()).openFragment("PlansFragment",true);
            } else {
                ((MyApp)getActivity()).openFragment("SubmissionFragment",true);
            }

        }

        if (v.getId() == R.id.products) {
            ((MyApp)getActivity()).openFragment("ProductsFragment",true);
        }

        if (v.getId() == R.id.prodCategory) {
                ((MyApp)getActivity()).openFragment("CategoryProductFragment",true);
        }

        if (v.getId() == R.id.coupons) {
            ((MyApp)getActivity()).openFragment("CouponsFragment",true);
        }


        if (v.getId() == R.id.rewardCards) {
            ((MyApp)getActivity()).openFragment("RewardsFragment",true);
        }

        if (v.getId() == R.id.shopOrders) {
            ((MyApp)getActivity()).openFragment("ShopOrdersFragment",true);
        }





    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Every scroll event is logged with its new and old offsets.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        // The shade is hidden only at the very top (y of 0) and shown at every other offset.
        if (y == 0) {hideShade();} else {displayShade();};

    }


}
