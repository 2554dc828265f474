/*
 * Declares a closed set of key constants, each pairing a string name with an integer id, for use
 * wherever a BundleKey is expected. Every constant is a public static final instance built through
 * the private constructor, which hands both values to BundleKey. In each declaration the string
 * name is the same as the field name, and the ids rise one at a time in declaration order, from
 * 695 up to 1184. This gives 490 distinct keys. All of them are created together when the class is
 * first initialized, and no instance can be made from outside this class.
 */
package com.hp.gwlm.ui.res;

import com.hp.gwlm.util.BundleKey;

/**
 * This class represents a GWLM Message Bundle key.
 */
public class GuiMessageKey extends BundleKey { 

   /**
    * Pins the serialization identity of this class. If instances are serialized through BundleKey,
    * Java serialization compares this value on read. Changing it makes streams written with the
    * old value fail with InvalidClassException. It should only change if the serialized form
    * deliberately changes.
    */
   private static final long serialVersionUID = -341473942726522047L;

   /**
    * Field WORKLOADS_TOP_LINK
    */
   public static final GuiMessageKey WORKLOADS_TOP_LINK = new GuiMessageKey("WORKLOADS_TOP_LINK", 695);

   /**
    * Field POLICIES_TYPE_UTILIZATION_LABEL
    */
   public static final GuiMessageKey POLICIES_TYPE_UTILIZATION_LABEL = new GuiMessageKey("POLICIES_TYPE_UTILIZATION_LABEL", 696);

   /**
    * Field SWP_FSS_NOTE
    */
   public static final GuiMessageKey SWP_FSS_NOTE = new GuiMessageKey("SWP_FSS_NOTE", 697);

   /**
    * Field ADDWKLD_FINISH_SUCCESS_LABEL
    */
   public static final GuiMessageKey ADDWKLD_FINISH_SUCCESS_LABEL = new GuiMessageKey("ADDWKLD_FINISH_SUCCESS_LABEL", 698);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_TYPE
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_TYPE = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_TYPE", 699);

   /**
    * Field GRAPH_ITEM_MEASURED_UTIL
    */
   public static final GuiMessageKey GRAPH_ITEM_MEASURED_UTIL = new GuiMessageKey("GRAPH_ITEM_MEASURED_UTIL", 700);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_IMAGE2_CAPTION
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE2_CAPTION = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE2_CAPTION", 701);

   /**
    * Field POLICIES_FIXED_CPU_LABEL
    */
   public static final GuiMessageKey POLICIES_FIXED_CPU_LABEL = new GuiMessageKey("POLICIES_FIXED_CPU_LABEL", 702);

   /**
    * Field POLICIES_METRIC_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_METRIC_LINK_OPEN = new GuiMessageKey("POLICIES_METRIC_LINK_OPEN", 703);

   /**
    * Field WPET_VIEW_LABEL
    */
   public static final GuiMessageKey WPET_VIEW_LABEL = new GuiMessageKey("WPET_VIEW_LABEL", 704);

   /**
    * Field POLICIES_BUTTON_OK_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_OK_LABEL = new GuiMessageKey("POLICIES_BUTTON_OK_LABEL", 705);

   /**
    * Field ADDWKLD_STEP1_SYSTEM_LABEL
    */
   public static final GuiMessageKey ADDWKLD_STEP1_SYSTEM_LABEL = new GuiMessageKey("ADDWKLD_STEP1_SYSTEM_LABEL", 706);

   /**
    * Field POLICIES_TYPE_LINK
    */
   public static final GuiMessageKey POLICIES_TYPE_LINK = new GuiMessageKey("POLICIES_TYPE_LINK", 707);

   /**
    * Field GRAPH_ITEM_TARGET_SIZE
    */
   public static final GuiMessageKey GRAPH_ITEM_TARGET_SIZE = new GuiMessageKey("GRAPH_ITEM_TARGET_SIZE", 708);

   /**
    * Field REMOVEWKLD_STEP3_PAGE_NOTE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP3_PAGE_NOTE = new GuiMessageKey("REMOVEWKLD_STEP3_PAGE_NOTE", 709);

   /**
    * Field WORKLOADS_BUTTON_DELETE_LABEL
    */
   public static final GuiMessageKey WORKLOADS_BUTTON_DELETE_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_DELETE_LABEL", 710);

   /**
    * Field POLICIES_WEIGHT_CB_NOTE
    */
   public static final GuiMessageKey POLICIES_WEIGHT_CB_NOTE = new GuiMessageKey("POLICIES_WEIGHT_CB_NOTE", 711);

   /**
    * Field SDT_PROP_SRD_TICAP_DESCRIPTION
    */
   public static final GuiMessageKey SDT_PROP_SRD_TICAP_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_TICAP_DESCRIPTION", 712);

   /**
    * Field WORKLOAD_TM_COLNAME_7
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_7 = new GuiMessageKey("WORKLOAD_TM_COLNAME_7", 713);

   /**
    * Field GWLM_LINK_SRD_OVERVIEWS
    */
   public static final GuiMessageKey GWLM_LINK_SRD_OVERVIEWS = new GuiMessageKey("GWLM_LINK_SRD_OVERVIEWS", 714);

   /**
    * Field GWLM_ADV_REP_JSP_DESC
    */
   public static final GuiMessageKey GWLM_ADV_REP_JSP_DESC = new GuiMessageKey("GWLM_ADV_REP_JSP_DESC", 715);

   /**
    * Field WORKLOAD_TM_COLNAME_6
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_6 = new GuiMessageKey("WORKLOAD_TM_COLNAME_6", 716);

   /**
    * Field POLICIES_WEIGHT_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_WEIGHT_LINK_OPEN = new GuiMessageKey("POLICIES_WEIGHT_LINK_OPEN", 717);

   /**
    * Field WORKLOAD_TM_COLNAME_5
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_5 = new GuiMessageKey("WORKLOAD_TM_COLNAME_5", 718);

   /**
    * Field WORKLOAD_TM_COLNAME_4
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_4 = new GuiMessageKey("WORKLOAD_TM_COLNAME_4", 719);

   /**
    * Field HOME_PAGE_SSL_MAN_PAGE_NAME
    */
   public static final GuiMessageKey HOME_PAGE_SSL_MAN_PAGE_NAME = new GuiMessageKey("HOME_PAGE_SSL_MAN_PAGE_NAME", 720);

   /**
    * Field WORKLOAD_TM_COLNAME_3
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_3 = new GuiMessageKey("WORKLOAD_TM_COLNAME_3", 721);

   /**
    * Field WORKLOAD_TM_COLNAME_2
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_2 = new GuiMessageKey("WORKLOAD_TM_COLNAME_2", 722);

   /**
    * Field WORKLOAD_TM_COLNAME_1
    */
   public static final GuiMessageKey WORKLOAD_TM_COLNAME_1 = new GuiMessageKey("WORKLOAD_TM_COLNAME_1", 723);

   /**
    * Field GWLM_EDIT_POL_JSP_DESC
    */
   public static final GuiMessageKey GWLM_EDIT_POL_JSP_DESC = new GuiMessageKey("GWLM_EDIT_POL_JSP_DESC", 724);

   /**
    * Field SDT_PROP_SRD_STATE_OFF
    */
   public static final GuiMessageKey SDT_PROP_SRD_STATE_OFF = new GuiMessageKey("SDT_PROP_SRD_STATE_OFF", 725);

   /**
    * Field SDT_PROP_SRD_MODE
    */
   public static final GuiMessageKey SDT_PROP_SRD_MODE = new GuiMessageKey("SDT_PROP_SRD_MODE", 726);

   /**
    * Field HOME_PAGE_ADD_TO_SRD_IMAGE
    */
   public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_IMAGE = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_IMAGE", 727);

   /**
    * Field EVENTS_TYPE_NOTE
    */
   public static final GuiMessageKey EVENTS_TYPE_NOTE = new GuiMessageKey("EVENTS_TYPE_NOTE", 728);

   /**
    * Field VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_ALLOC
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_ALLOC = new GuiMessageKey("VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_ALLOC", 729);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_SIZE
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_SIZE = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_SIZE", 730);

   /**
    * Field POLICIES_PROPORTIONALITY_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_PROPORTIONALITY_LINK_OPEN = new GuiMessageKey("POLICIES_PROPORTIONALITY_LINK_OPEN", 731);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_MODE
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_MODE = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_MODE", 732);

   /**
    * Field SWP_STEP_TITLE_CONFIRMATION
    */
   public static final GuiMessageKey SWP_STEP_TITLE_CONFIRMATION = new GuiMessageKey("SWP_STEP_TITLE_CONFIRMATION", 733);

   /**
    * Field GWLM_LINK_REF_ADTL_TOPICS
    */
   public static final GuiMessageKey GWLM_LINK_REF_ADTL_TOPICS = new GuiMessageKey("GWLM_LINK_REF_ADTL_TOPICS", 734);

   /**
    * Field SRDS_TICAP_LABEL
    */
   public static final GuiMessageKey SRDS_TICAP_LABEL = new GuiMessageKey("SRDS_TICAP_LABEL", 735);

   /**
    * Field GRAPH_ITEM_SIZE
    */
   public static final GuiMessageKey GRAPH_ITEM_SIZE = new GuiMessageKey("GRAPH_ITEM_SIZE", 736);

   /**
    * Field VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_LABEL
    */
   public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_LABEL = new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_LABEL", 737);

   /**
    * Field POLICIES_PRIORITY_NOTE
    */
   public static final GuiMessageKey POLICIES_PRIORITY_NOTE = new GuiMessageKey("POLICIES_PRIORITY_NOTE", 738);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_HOSTNAMES
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_HOSTNAMES = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_HOSTNAMES", 739);

   /**
    * Field WPET_HPVM_STOPPED
    */
   public static final GuiMessageKey WPET_HPVM_STOPPED = new GuiMessageKey("WPET_HPVM_STOPPED", 740);

   /**
    * Field INITCONFIG_STEP1_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP1_PROMPT = new GuiMessageKey("INITCONFIG_STEP1_PROMPT", 741);

   /**
    * Field POLICIES_TYPE_FIXED_LABEL
    */
   public static final GuiMessageKey POLICIES_TYPE_FIXED_LABEL = new GuiMessageKey("POLICIES_TYPE_FIXED_LABEL", 742);

   /**
    * Field INITCONFIG_STEP5_PAGE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP5_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP5_PAGE_NOTE", 743);

   /**
    * Field INITCONFIG_STEP1_PAGE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP1_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP1_PAGE_NOTE", 744);

   /**
    * Field VCM_SRD_POLICYSTATUS_OK
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_OK = new GuiMessageKey("VCM_SRD_POLICYSTATUS_OK", 745);

   /**
    * Field POLICIES_BUTTON_APPLY_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_APPLY_LABEL = new GuiMessageKey("POLICIES_BUTTON_APPLY_LABEL", 746);

   /**
    * Field POLICIES_FIXED_CPU_NOTE
    */
   public static final GuiMessageKey POLICIES_FIXED_CPU_NOTE = new GuiMessageKey("POLICIES_FIXED_CPU_NOTE", 747);

   /**
    * Field POLICIES_OWNED_NOTE
    */
   public static final GuiMessageKey POLICIES_OWNED_NOTE = new GuiMessageKey("POLICIES_OWNED_NOTE", 748);

   /**
    * Field VMS_NO_VMS
    */
   public static final GuiMessageKey VMS_NO_VMS = new GuiMessageKey("VMS_NO_VMS", 749);

   /**
    * Field GWLM_HIST_REP_JSP_DESC
    */
   public static final GuiMessageKey GWLM_HIST_REP_JSP_DESC = new GuiMessageKey("GWLM_HIST_REP_JSP_DESC", 750);

   /**
    * Field INVALID_RSRC_WEIGHT_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_WEIGHT_VALUE = new GuiMessageKey("INVALID_RSRC_WEIGHT_VALUE", 751);

   /**
    * Field VIEW_SUMMARIES_NORMAL_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_NORMAL_NOTE = new GuiMessageKey("VIEW_SUMMARIES_NORMAL_NOTE", 752);

   /**
    * Field UNMANAGED_WKLD_TM_COLNAME_2
    */
   public static final GuiMessageKey UNMANAGED_WKLD_TM_COLNAME_2 = new GuiMessageKey("UNMANAGED_WKLD_TM_COLNAME_2", 753);

   /**
    * Field UNMANAGED_WKLD_TM_COLNAME_1
    */
   public static final GuiMessageKey UNMANAGED_WKLD_TM_COLNAME_1 = new GuiMessageKey("UNMANAGED_WKLD_TM_COLNAME_1", 754);

   /**
    * Field HOME_PAGE_CREATE_FSS_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_CREATE_FSS_ITEM1 = new GuiMessageKey("HOME_PAGE_CREATE_FSS_ITEM1", 755);

   /**
    * Field VCM_SRD_LABEL_SHOW
    */
   public static final GuiMessageKey VCM_SRD_LABEL_SHOW = new GuiMessageKey("VCM_SRD_LABEL_SHOW", 756);

   /**
    * Field VCM_HOST_CHANGE_AUTH_MSG
    */
   public static final GuiMessageKey VCM_HOST_CHANGE_AUTH_MSG = new GuiMessageKey("VCM_HOST_CHANGE_AUTH_MSG", 757);

   /**
    * Field SWP_REMOVE_NOTE
    */
   public static final GuiMessageKey SWP_REMOVE_NOTE = new GuiMessageKey("SWP_REMOVE_NOTE", 758);

   /**
    * Field VCM_HOST_ACCESS_AUTH_MSG
    */
   public static final GuiMessageKey VCM_HOST_ACCESS_AUTH_MSG = new GuiMessageKey("VCM_HOST_ACCESS_AUTH_MSG", 759);

   /**
    * Field ADDWKLD_ENTER_NUMBER_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_ENTER_NUMBER_PROMPT = new GuiMessageKey("ADDWKLD_ENTER_NUMBER_PROMPT", 760);

   /**
    * Field STRING_PERIOD
    */
   public static final GuiMessageKey STRING_PERIOD = new GuiMessageKey("STRING_PERIOD", 761);

   /**
    * Field GWLM_EVENTS_JSP_DESC
    */
   public static final GuiMessageKey GWLM_EVENTS_JSP_DESC = new GuiMessageKey("GWLM_EVENTS_JSP_DESC", 762);

   /**
    * Field POLICIES_BUTTON_NEW_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_NEW_LABEL = new GuiMessageKey("POLICIES_BUTTON_NEW_LABEL", 763);

   /**
    * Field EVENTS_TYPE_MINOR_LABEL
    */
   public static final GuiMessageKey EVENTS_TYPE_MINOR_LABEL = new GuiMessageKey("EVENTS_TYPE_MINOR_LABEL", 764);

   /**
    * Field WDT_TABLE_HEADER_SIZE
    */
   public static final GuiMessageKey WDT_TABLE_HEADER_SIZE = new GuiMessageKey("WDT_TABLE_HEADER_SIZE", 765);

   /**
    * Field HOME_PAGE_CONFIGURE_EVENTS_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_CONFIGURE_EVENTS_ITEM1 = new GuiMessageKey("HOME_PAGE_CONFIGURE_EVENTS_ITEM1", 766);

   /**
    * Field WORKLOADS_SUBTITLE_EDIT_LABEL
    */
   public static final GuiMessageKey WORKLOADS_SUBTITLE_EDIT_LABEL = new GuiMessageKey("WORKLOADS_SUBTITLE_EDIT_LABEL", 767);

   /**
    * Field VCM_SRD_DETAIL_TABLEG_STATE
    */
   public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_STATE = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_STATE", 768);

   /**
    * Field SRDS_STATE_UNDEPLOY_LABEL
    */
   public static final GuiMessageKey SRDS_STATE_UNDEPLOY_LABEL = new GuiMessageKey("SRDS_STATE_UNDEPLOY_LABEL", 769);

   /**
    * Field ADVISORY_MODE_NOTE
    */
   public static final GuiMessageKey ADVISORY_MODE_NOTE = new GuiMessageKey("ADVISORY_MODE_NOTE", 770);

   /**
    * Field INVALID_CPU_MAX_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_MAX_VALUE = new GuiMessageKey("INVALID_CPU_MAX_VALUE", 771);

   /**
    * Field INITCONFIG_STEP4_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP4_PROMPT = new GuiMessageKey("INITCONFIG_STEP4_PROMPT", 772);

   /**
    * Field EVENTS_SUBTITLE_COMMENT_LABEL
    */
   public static final GuiMessageKey EVENTS_SUBTITLE_COMMENT_LABEL = new GuiMessageKey("EVENTS_SUBTITLE_COMMENT_LABEL", 773);

   /**
    * Field POLICIES_GOAL_CPU_LABEL
    */
   public static final GuiMessageKey POLICIES_GOAL_CPU_LABEL = new GuiMessageKey("POLICIES_GOAL_CPU_LABEL", 774);

   /**
    * Field POLICIES_GOAL_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_GOAL_LINK_OPEN = new GuiMessageKey("POLICIES_GOAL_LINK_OPEN", 775);

   /**
    * Field POLICIES_TOP_ID
    */
   public static final GuiMessageKey POLICIES_TOP_ID = new GuiMessageKey("POLICIES_TOP_ID", 776);

   /**
    * Field HOME_PAGE_NOT_SECURE_START
    */
   public static final GuiMessageKey HOME_PAGE_NOT_SECURE_START = new GuiMessageKey("HOME_PAGE_NOT_SECURE_START", 777);

   /**
    * Field VCM_POLICY_LIST_TABLEG_WKLDS
    */
   public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_WKLDS = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_WKLDS", 778);

   /**
    * Field WORKLOAD_APP_TM_COLNAME_2
    */
   public static final GuiMessageKey WORKLOAD_APP_TM_COLNAME_2 = new GuiMessageKey("WORKLOAD_APP_TM_COLNAME_2", 779);

   /**
    * Field POLICIES_TARGET_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_TARGET_LINK_OPEN = new GuiMessageKey("POLICIES_TARGET_LINK_OPEN", 780);

   /**
    * Field WORKLOAD_APP_TM_COLNAME_1
    */
   public static final GuiMessageKey WORKLOAD_APP_TM_COLNAME_1 = new GuiMessageKey("WORKLOAD_APP_TM_COLNAME_1", 781);

   /**
    * Field SRDS_INTERVAL_LABEL
    */
   public static final GuiMessageKey SRDS_INTERVAL_LABEL = new GuiMessageKey("SRDS_INTERVAL_LABEL", 782);

   /**
    * Field WDT_TABLE_HEADER_WORKLOAD
    */
   public static final GuiMessageKey WDT_TABLE_HEADER_WORKLOAD = new GuiMessageKey("WDT_TABLE_HEADER_WORKLOAD", 783);

   /**
    * Field GUI_DISCO_INCOMPATIBLE
    */
   public static final GuiMessageKey GUI_DISCO_INCOMPATIBLE = new GuiMessageKey("GUI_DISCO_INCOMPATIBLE", 784);

   /**
    * Field POLICIES_METRIC_NOTE
    */
   public static final GuiMessageKey POLICIES_METRIC_NOTE = new GuiMessageKey("POLICIES_METRIC_NOTE", 785);

   /**
    * Field POLICIES_LINK_CLOSE
    */
   public static final GuiMessageKey POLICIES_LINK_CLOSE = new GuiMessageKey("POLICIES_LINK_CLOSE", 786);

   /**
    * Field EVENTS_TABLE_HEADING2_LABEL
    */
   public static final GuiMessageKey EVENTS_TABLE_HEADING2_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING2_LABEL", 787);

   /**
    * Field REMOVEWKLD_STEP1_TITLE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP1_TITLE = new GuiMessageKey("REMOVEWKLD_STEP1_TITLE", 788);

   /**
    * Field VIEW_SUMMARIES_HPVM_DISABLED_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_HPVM_DISABLED_NOTE = new GuiMessageKey("VIEW_SUMMARIES_HPVM_DISABLED_NOTE", 789);

   /**
    * Field GWLM_LINK_REALTIME_REPORTS
    */
   public static final GuiMessageKey GWLM_LINK_REALTIME_REPORTS = new GuiMessageKey("GWLM_LINK_REALTIME_REPORTS", 790);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_TICAP
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_TICAP = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_TICAP", 791);

   /**
    * Field WPET_TABLE_HEADER_POLICY
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_POLICY = new GuiMessageKey("WPET_TABLE_HEADER_POLICY", 792);

   /**
    * Field ADDWKLD_STEP3_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_STEP3_PROMPT = new GuiMessageKey("ADDWKLD_STEP3_PROMPT", 793);

   /**
    * Field VCM_SRD_LINK_CHANGE_MODE
    */
   public static final GuiMessageKey VCM_SRD_LINK_CHANGE_MODE = new GuiMessageKey("VCM_SRD_LINK_CHANGE_MODE", 794);

   /**
    * Field VMS_STATE_STOPPED
    */
   public static final GuiMessageKey VMS_STATE_STOPPED = new GuiMessageKey("VMS_STATE_STOPPED", 795);

   /**
    * Field VCM_SRD_POLICYSTATUS_MINOR_REQ_GT_SIZE
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MINOR_REQ_GT_SIZE = new GuiMessageKey("VCM_SRD_POLICYSTATUS_MINOR_REQ_GT_SIZE", 796);

   /**
    * Field GWLM_LINK_EDIT_POLICIES
    */
   public static final GuiMessageKey GWLM_LINK_EDIT_POLICIES = new GuiMessageKey("GWLM_LINK_EDIT_POLICIES", 797);

   /**
    * Field INVALID_PRI_VALUE
    */
   public static final GuiMessageKey INVALID_PRI_VALUE = new GuiMessageKey("INVALID_PRI_VALUE", 798);

   /**
    * Field WPET_TABLE_EMPTY_MSG
    */
   public static final GuiMessageKey WPET_TABLE_EMPTY_MSG = new GuiMessageKey("WPET_TABLE_EMPTY_MSG", 799);

   /**
    * Field GRAPH_ITEM_TARGET_UTIL
    */
   public static final GuiMessageKey GRAPH_ITEM_TARGET_UTIL = new GuiMessageKey("GRAPH_ITEM_TARGET_UTIL", 800);

   /**
    * Field POLICIES_BUTTON_DELETE_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_DELETE_LABEL = new GuiMessageKey("POLICIES_BUTTON_DELETE_LABEL", 801);

   /**
    * Field INVALID_CPU_OWNED_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_OWNED_VALUE = new GuiMessageKey("INVALID_CPU_OWNED_VALUE", 802);

   /**
    * Field INITCONFIG_STEP5_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP5_PROMPT = new GuiMessageKey("INITCONFIG_STEP5_PROMPT", 803);

   /**
    * Field WPET_TABLE_HEADER_ADD_REMOVE_WORKLOAD
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_ADD_REMOVE_WORKLOAD = new GuiMessageKey("WPET_TABLE_HEADER_ADD_REMOVE_WORKLOAD", 804);

   /**
    * Field ADDWKLD_STEP3_TITLE
    */
   public static final GuiMessageKey ADDWKLD_STEP3_TITLE = new GuiMessageKey("ADDWKLD_STEP3_TITLE", 805);

   /**
    * Field GWLM_LINK_EDIT_WORKLOADS
    */
   public static final GuiMessageKey GWLM_LINK_EDIT_WORKLOADS = new GuiMessageKey("GWLM_LINK_EDIT_WORKLOADS", 806);

   /**
    * Field WORKLOADS_SUBTITLE_NEW_LABEL
    */
   public static final GuiMessageKey WORKLOADS_SUBTITLE_NEW_LABEL = new GuiMessageKey("WORKLOADS_SUBTITLE_NEW_LABEL", 807);

   /**
    * Field SDT_PROP_SRD_TICAP
    */
   public static final GuiMessageKey SDT_PROP_SRD_TICAP = new GuiMessageKey("SDT_PROP_SRD_TICAP", 808);

   /**
    * Field HOME_PAGE_CREATE_FSS_IMAGE
    */
   public static final GuiMessageKey HOME_PAGE_CREATE_FSS_IMAGE = new GuiMessageKey("HOME_PAGE_CREATE_FSS_IMAGE", 809);

   /**
    * Field GWLM_LINK_BROWSER_TIPS
    */
   public static final GuiMessageKey GWLM_LINK_BROWSER_TIPS = new GuiMessageKey("GWLM_LINK_BROWSER_TIPS", 810);

   /**
    * Field HOME_PAGE_GO_TO_SRD_VIEW_LINK
    */
   public static final GuiMessageKey HOME_PAGE_GO_TO_SRD_VIEW_LINK = new GuiMessageKey("HOME_PAGE_GO_TO_SRD_VIEW_LINK", 811);

   /**
    * Field GWLM_RT_REP_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_RT_REP_JSP_TITLE = new GuiMessageKey("GWLM_RT_REP_JSP_TITLE", 812);

   /**
    * Field INITCONFIG_STEP3_MODE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP3_MODE_NOTE = new GuiMessageKey("INITCONFIG_STEP3_MODE_NOTE", 813);

   /**
    * Field GWLM_ADV_REP_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_ADV_REP_JSP_TITLE = new GuiMessageKey("GWLM_ADV_REP_JSP_TITLE", 814);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_UTIL
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_UTIL = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_UTIL", 815);

   /**
    * Field INITCONFIG_STEP2_TITLE
    */
   public static final GuiMessageKey INITCONFIG_STEP2_TITLE = new GuiMessageKey("INITCONFIG_STEP2_TITLE", 816);

   /**
    * Field CONFIG_TAB_WORKLOADS_URL
    */
   public static final GuiMessageKey CONFIG_TAB_WORKLOADS_URL = new GuiMessageKey("CONFIG_TAB_WORKLOADS_URL", 817);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD", 818);

   /**
    * Field SWP_TAB_NAME
    */
   public static final GuiMessageKey SWP_TAB_NAME = new GuiMessageKey("SWP_TAB_NAME", 819);

   /**
    * Field HST_TABLE_HEADER_SRD
    */
   public static final GuiMessageKey HST_TABLE_HEADER_SRD = new GuiMessageKey("HST_TABLE_HEADER_SRD", 820);

   /**
    * Field WDT_TABLE_HEADER_HOSTNAME
    */
   public static final GuiMessageKey WDT_TABLE_HEADER_HOSTNAME = new GuiMessageKey("WDT_TABLE_HEADER_HOSTNAME", 821);

   /**
    * Field WORKLOADS_BUTTON_LISTADD_LABEL
    */
   public static final GuiMessageKey WORKLOADS_BUTTON_LISTADD_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_LISTADD_LABEL", 822);

   /**
    * Field SWP_STEP_JOIN
    */
   public static final GuiMessageKey SWP_STEP_JOIN = new GuiMessageKey("SWP_STEP_JOIN", 823);

   /**
    * Field REMOVEWKLD_STEP4_PROMPT
    */
   public static final GuiMessageKey REMOVEWKLD_STEP4_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP4_PROMPT", 824);

   /**
    * Field INITCONFIG_STEP_LABEL
    */
   public static final GuiMessageKey INITCONFIG_STEP_LABEL = new GuiMessageKey("INITCONFIG_STEP_LABEL", 825);

   /**
    * Field GRAPH_ITEM_UTIL
    */
   public static final GuiMessageKey GRAPH_ITEM_UTIL = new GuiMessageKey("GRAPH_ITEM_UTIL", 826);

   /**
    * Field SRDS_TM_COLNAME_5
    */
   public static final GuiMessageKey SRDS_TM_COLNAME_5 = new GuiMessageKey("SRDS_TM_COLNAME_5", 827);

   /**
    * Field SRDS_TM_COLNAME_4
    */
   public static final GuiMessageKey SRDS_TM_COLNAME_4 = new GuiMessageKey("SRDS_TM_COLNAME_4", 828);

   /**
    * Field CONFIG_HELP_POLICIES
    */
   public static final GuiMessageKey CONFIG_HELP_POLICIES = new GuiMessageKey("CONFIG_HELP_POLICIES", 829);

   /**
    * Field SRDS_TM_COLNAME_3
    */
   public static final GuiMessageKey SRDS_TM_COLNAME_3 = new GuiMessageKey("SRDS_TM_COLNAME_3", 830);

   /**
    * Field SRDS_TM_COLNAME_2
    */
   public static final GuiMessageKey SRDS_TM_COLNAME_2 = new GuiMessageKey("SRDS_TM_COLNAME_2", 831);

   /**
    * Field SRDS_TM_COLNAME_1
    */
   public static final GuiMessageKey SRDS_TM_COLNAME_1 = new GuiMessageKey("SRDS_TM_COLNAME_1", 832);

   /**
    * Field REMOVEWKLD_STEP4_TITLE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP4_TITLE = new GuiMessageKey("REMOVEWKLD_STEP4_TITLE", 833);

   /**
    * Field SRDS_TOP_ID
    */
   public static final GuiMessageKey SRDS_TOP_ID = new GuiMessageKey("SRDS_TOP_ID", 834);

   /**
    * Field GRAPH_ITEM_CONSUMPTION
    */
   public static final GuiMessageKey GRAPH_ITEM_CONSUMPTION = new GuiMessageKey("GRAPH_ITEM_CONSUMPTION", 835);

   /**
    * Field POLICIES_NAME_LABEL
    */
   public static final GuiMessageKey POLICIES_NAME_LABEL = new GuiMessageKey("POLICIES_NAME_LABEL", 836);

   /**
    * Field CONFIG_TAB_WORKLOADS_TOOLTIP
    */
   public static final GuiMessageKey CONFIG_TAB_WORKLOADS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_WORKLOADS_TOOLTIP", 837);

   /**
    * Field VCM_SRD_POLICYSTATUS_MAJOR_ALLOC_GT_SIZE
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MAJOR_ALLOC_GT_SIZE = new GuiMessageKey("VCM_SRD_POLICYSTATUS_MAJOR_ALLOC_GT_SIZE", 838);

   /**
    * Field SWP_TITLE
    */
   public static final GuiMessageKey SWP_TITLE = new GuiMessageKey("SWP_TITLE", 839);

   /**
    * Field POLICIES_TOP_LINK
    */
   public static final GuiMessageKey POLICIES_TOP_LINK = new GuiMessageKey("POLICIES_TOP_LINK", 840);

   /**
    * Field MANAGED_WKLD_TM_COLNAME_5
    */
   public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_5 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_5", 841);

   /**
    * Field EVENTS_TABLE_HEADING1_LABEL
    */
   public static final GuiMessageKey EVENTS_TABLE_HEADING1_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING1_LABEL", 842);

   /**
    * Field MANAGED_WKLD_TM_COLNAME_4
    */
   public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_4 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_4", 843);

   /**
    * Field HOME_PAGE_ADD_TO_SRD
    */
   public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD", 844);

   /**
    * Field MANAGED_WKLD_TM_COLNAME_3
    */
   public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_3 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_3", 845);

   /**
    * Field MANAGED_WKLD_TM_COLNAME_2
    */
   public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_2 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_2", 846);

   /**
    * Field MANAGED_WKLD_TM_COLNAME_1
    */
   public static final GuiMessageKey MANAGED_WKLD_TM_COLNAME_1 = new GuiMessageKey("MANAGED_WKLD_TM_COLNAME_1", 847);

   /**
    * Field VCM_SRD_WORKLOAD_SUM_TOTAL
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_TOTAL = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_TOTAL", 848);

   /**
    * Field GRAPH_ITEM_EFF_POL_MIN
    */
   public static final GuiMessageKey GRAPH_ITEM_EFF_POL_MIN = new GuiMessageKey("GRAPH_ITEM_EFF_POL_MIN", 849);

   /**
    * Field SRDS_BUTTON_NEW_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_NEW_LABEL = new GuiMessageKey("SRDS_BUTTON_NEW_LABEL", 850);

   /**
    * Field VCM_GWLM_BANNER_CONTROLS_ALL_VSE_LABEL
    */
   public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_ALL_VSE_LABEL = new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_ALL_VSE_LABEL", 851);

   /**
    * Field INITCONFIG_FINISH_SUCCESS_LABEL
    */
   public static final GuiMessageKey INITCONFIG_FINISH_SUCCESS_LABEL = new GuiMessageKey("INITCONFIG_FINISH_SUCCESS_LABEL", 852);

   /**
    * Field WPET_POLICY_NEW
    */
   public static final GuiMessageKey WPET_POLICY_NEW = new GuiMessageKey("WPET_POLICY_NEW", 853);

   /**
    * Field POLICIES_TARGET_NOTE
    */
   public static final GuiMessageKey POLICIES_TARGET_NOTE = new GuiMessageKey("POLICIES_TARGET_NOTE", 854);

   /**
    * Field POLICIES_BUTTON_EDIT_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_EDIT_LABEL = new GuiMessageKey("POLICIES_BUTTON_EDIT_LABEL", 855);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_TICAP
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_TICAP = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_TICAP", 856);

   /**
    * Field CONFIG_TAB_ASSOCIATIONS_URL
    */
   public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_URL = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_URL", 857);

   /**
    * Field POLICIES_MINIMUM_CPU_LABEL
    */
   public static final GuiMessageKey POLICIES_MINIMUM_CPU_LABEL = new GuiMessageKey("POLICIES_MINIMUM_CPU_LABEL", 858);

   /**
    * Field WPET_POLICY_SELECT
    */
   public static final GuiMessageKey WPET_POLICY_SELECT = new GuiMessageKey("WPET_POLICY_SELECT", 859);

   /**
    * Field SRDS_BUTTON_OK_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_OK_LABEL = new GuiMessageKey("SRDS_BUTTON_OK_LABEL", 860);

   /**
    * Field GWLM_LINK_RELEASE_NOTES
    */
   public static final GuiMessageKey GWLM_LINK_RELEASE_NOTES = new GuiMessageKey("GWLM_LINK_RELEASE_NOTES", 861);

   /**
    * Field INITCONFIG_STEP2_SRD_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP2_SRD_NOTE = new GuiMessageKey("INITCONFIG_STEP2_SRD_NOTE", 862);

   /**
    * Field HOME_PAGE_EDIT_WORKLOADS_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_EDIT_WORKLOADS_ITEM1 = new GuiMessageKey("HOME_PAGE_EDIT_WORKLOADS_ITEM1", 863);

   /**
    * Field SWP_STEP_TITLE_SELECT_HOSTS
    */
   public static final GuiMessageKey SWP_STEP_TITLE_SELECT_HOSTS = new GuiMessageKey("SWP_STEP_TITLE_SELECT_HOSTS", 864);

   /**
    * Field ADDWKLD_STEP2_TITLE
    */
   public static final GuiMessageKey ADDWKLD_STEP2_TITLE = new GuiMessageKey("ADDWKLD_STEP2_TITLE", 865);

   /**
    * Field VCM_SRD_CHANGE_MODE_LC_ADVISORY
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_MODE_LC_ADVISORY = new GuiMessageKey("VCM_SRD_CHANGE_MODE_LC_ADVISORY", 866);

   /**
    * Field SWP_STEP_ADDITIONAL_HOSTS
    */
   public static final GuiMessageKey SWP_STEP_ADDITIONAL_HOSTS = new GuiMessageKey("SWP_STEP_ADDITIONAL_HOSTS", 867);

   /**
    * Field SWP_STEP_NAME_LABEL_COL_WIDTH
    */
   public static final GuiMessageKey SWP_STEP_NAME_LABEL_COL_WIDTH = new GuiMessageKey("SWP_STEP_NAME_LABEL_COL_WIDTH", 868);

   /**
    * Field SDT_PROP_SRD_INTERVAL_DESCRIPTION
    */
   public static final GuiMessageKey SDT_PROP_SRD_INTERVAL_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_INTERVAL_DESCRIPTION", 869);

   /**
    * Field POLICIES_BUTTON_CANCEL_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_CANCEL_LABEL = new GuiMessageKey("POLICIES_BUTTON_CANCEL_LABEL", 870);

   /**
    * Field INITCONFIG_STEP5_TITLE
    */
   public static final GuiMessageKey INITCONFIG_STEP5_TITLE = new GuiMessageKey("INITCONFIG_STEP5_TITLE", 871);

   /**
    * Field SWP_STEP_TITLE_NAME
    */
   public static final GuiMessageKey SWP_STEP_TITLE_NAME = new GuiMessageKey("SWP_STEP_TITLE_NAME", 872);

   /**
    * Field WPET_HPVM_STARTED
    */
   public static final GuiMessageKey WPET_HPVM_STARTED = new GuiMessageKey("WPET_HPVM_STARTED", 873);

   /**
    * Field CONFIG_HELP_ASSOCIATIONS
    */
   public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS", 874);

   /**
    * Field VIEW_SUMMARIES_UNKNOWN_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_UNKNOWN_NOTE = new GuiMessageKey("VIEW_SUMMARIES_UNKNOWN_NOTE", 875);

   /**
    * Field INITCONFIG_STEP1_TITLE
    */
   public static final GuiMessageKey INITCONFIG_STEP1_TITLE = new GuiMessageKey("INITCONFIG_STEP1_TITLE", 876);

   /**
    * Field SDT_PROP_SRD_NAME_DESCRIPTION
    */
   public static final GuiMessageKey SDT_PROP_SRD_NAME_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_NAME_DESCRIPTION", 877);

   /**
    * Field INITCONFIG_POLICY_FIXED_NOTE
    */
   public static final GuiMessageKey INITCONFIG_POLICY_FIXED_NOTE = new GuiMessageKey("INITCONFIG_POLICY_FIXED_NOTE", 878);

   /**
    * Field POLICIES_SUBTITLE_EDIT_LABEL
    */
   public static final GuiMessageKey POLICIES_SUBTITLE_EDIT_LABEL = new GuiMessageKey("POLICIES_SUBTITLE_EDIT_LABEL", 879);

   /**
    * Field REMOVEWKLD_STEP2_VPAR_NOTE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP2_VPAR_NOTE = new GuiMessageKey("REMOVEWKLD_STEP2_VPAR_NOTE", 880);

   /**
    * Field VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_SIZE
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_SIZE = new GuiMessageKey("VCM_SRD_POLICYSTATUS_MAJOR_REQ_GT_SIZE", 881);

   /**
    * Field SDT_PROP_SRD_INTERVAL_DESC_HIER
    */
   public static final GuiMessageKey SDT_PROP_SRD_INTERVAL_DESC_HIER = new GuiMessageKey("SDT_PROP_SRD_INTERVAL_DESC_HIER", 882);

   /**
    * Field SDT_PROP_SRD_NAME
    */
   public static final GuiMessageKey SDT_PROP_SRD_NAME = new GuiMessageKey("SDT_PROP_SRD_NAME", 883);

   /**
    * Field WPET_WORKLOAD_NEW
    */
   public static final GuiMessageKey WPET_WORKLOAD_NEW = new GuiMessageKey("WPET_WORKLOAD_NEW", 884);

   /**
    * Field POLICIES_MAXIMUM_NOTE
    */
   public static final GuiMessageKey POLICIES_MAXIMUM_NOTE = new GuiMessageKey("POLICIES_MAXIMUM_NOTE", 885);

   /**
    * Field WORKLOADS_VPAR_NOTE
    */
   public static final GuiMessageKey WORKLOADS_VPAR_NOTE = new GuiMessageKey("WORKLOADS_VPAR_NOTE", 886);

   /**
    * Field CONFIG_TAB_SRDS_TOOLTIP
    */
   public static final GuiMessageKey CONFIG_TAB_SRDS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_SRDS_TOOLTIP", 887);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_NAME
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_NAME = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_NAME", 888);

   /**
    * Field VCM_SRD_WORKLOAD_SUM_SIZE
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_SIZE = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_SIZE", 889);

   /**
    * Field HOME_PAGE_MONITOR_ITEM4
    */
   public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM4 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM4", 890);

   /**
    * Field SWP_SRD_SIZE
    */
   public static final GuiMessageKey SWP_SRD_SIZE = new GuiMessageKey("SWP_SRD_SIZE", 891);

   /**
    * Field SWP_POLICY_LINK_HOVER_MSG
    */
   public static final GuiMessageKey SWP_POLICY_LINK_HOVER_MSG = new GuiMessageKey("SWP_POLICY_LINK_HOVER_MSG", 892);

   /**
    * Field HOME_PAGE_MONITOR_ITEM3
    */
   public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM3 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM3", 893);

   /**
    * Field HOME_PAGE_MONITOR_ITEM2
    */
   public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM2 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM2", 894);

   /**
    * Field HOME_PAGE_MONITOR_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_MONITOR_ITEM1 = new GuiMessageKey("HOME_PAGE_MONITOR_ITEM1", 895);

   /**
    * Field SWP_STARTED_VM_REMOVAL
    */
   public static final GuiMessageKey SWP_STARTED_VM_REMOVAL = new GuiMessageKey("SWP_STARTED_VM_REMOVAL", 896);

   /**
    * Field SRDS_INTERVAL_NOTE
    */
   public static final GuiMessageKey SRDS_INTERVAL_NOTE = new GuiMessageKey("SRDS_INTERVAL_NOTE", 897);

   /**
    * Field SRDS_STATE_LABEL
    */
   public static final GuiMessageKey SRDS_STATE_LABEL = new GuiMessageKey("SRDS_STATE_LABEL", 898);

   /**
    * Field CONFIG_TAB_SRDS_URL
    */
   public static final GuiMessageKey CONFIG_TAB_SRDS_URL = new GuiMessageKey("CONFIG_TAB_SRDS_URL", 899);

   /**
    * Field INITCONFIG_STEP4_PAGE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP4_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP4_PAGE_NOTE", 900);

   /**
    * Field VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_HREF
    */
   public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_HREF = new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GWLM_HOME_HREF", 901);

   /**
    * Field SWP_TAB_HOSTS
    */
   public static final GuiMessageKey SWP_TAB_HOSTS = new GuiMessageKey("SWP_TAB_HOSTS", 902);

   /**
    * Field HST_TABLE_HEADER_HOSTNAME
    */
   public static final GuiMessageKey HST_TABLE_HEADER_HOSTNAME = new GuiMessageKey("HST_TABLE_HEADER_HOSTNAME", 903);

   /**
    * Field VCM_SRD_CHANGE_TICAP_SUFFIX
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_SUFFIX", 904);

   /**
    * Field ADDWKLD_STEP4_PAGE_NOTE
    */
   public static final GuiMessageKey ADDWKLD_STEP4_PAGE_NOTE = new GuiMessageKey("ADDWKLD_STEP4_PAGE_NOTE", 905);

   /**
    * Field VCM_SRD_WORKLOAD_SUM_ALLOCATION
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_ALLOCATION = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_ALLOCATION", 906);

   /**
    * Field VCM_SRD_CHANGE_STATE_SUFFIX
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_STATE_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_STATE_SUFFIX", 907);

   /**
    * Field EVENTS_BUTTON_OK_LABEL
    */
   public static final GuiMessageKey EVENTS_BUTTON_OK_LABEL = new GuiMessageKey("EVENTS_BUTTON_OK_LABEL", 908);

   /**
    * Field VCM_POLICY_LIST_TABLEG_TYPE
    */
   public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_TYPE = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_TYPE", 909);

   /**
    * Field WDT_TABLE_HEADER_POLICY
    */
   public static final GuiMessageKey WDT_TABLE_HEADER_POLICY = new GuiMessageKey("WDT_TABLE_HEADER_POLICY", 910);

   /**
    * Field WORKLOADS_BUTTON_LISTREMOVE_LABEL
    */
   public static final GuiMessageKey WORKLOADS_BUTTON_LISTREMOVE_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_LISTREMOVE_LABEL", 911);

   /**
    * Field POLICIES_OWNED_CPU_LABEL
    */
   public static final GuiMessageKey POLICIES_OWNED_CPU_LABEL = new GuiMessageKey("POLICIES_OWNED_CPU_LABEL", 912);

   /**
    * Field INITCONFIG_STEP2_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP2_PROMPT = new GuiMessageKey("INITCONFIG_STEP2_PROMPT", 913);

   /**
    * Field ADDWKLD_STEP3_PAGE_NOTE
    */
   public static final GuiMessageKey ADDWKLD_STEP3_PAGE_NOTE = new GuiMessageKey("ADDWKLD_STEP3_PAGE_NOTE", 914);

   /**
    * Field SWP_POLICY_NEED
    */
   public static final GuiMessageKey SWP_POLICY_NEED = new GuiMessageKey("SWP_POLICY_NEED", 915);

   /**
    * Field SRDS_ALL_HOSTNAMES_TAG_ID
    */
   public static final GuiMessageKey SRDS_ALL_HOSTNAMES_TAG_ID = new GuiMessageKey("SRDS_ALL_HOSTNAMES_TAG_ID", 916);

   /**
    * Field VCM_SRD_LABEL_SHOW_DEPLOYED
    */
   public static final GuiMessageKey VCM_SRD_LABEL_SHOW_DEPLOYED = new GuiMessageKey("VCM_SRD_LABEL_SHOW_DEPLOYED", 917);

   /**
    * Field WORKLOADS_PSET_FSS_NOTE
    */
   public static final GuiMessageKey WORKLOADS_PSET_FSS_NOTE = new GuiMessageKey("WORKLOADS_PSET_FSS_NOTE", 918);

   /**
    * Field GWLM_LINK_GETTING_STARTED
    */
   public static final GuiMessageKey GWLM_LINK_GETTING_STARTED = new GuiMessageKey("GWLM_LINK_GETTING_STARTED", 919);

   /**
    * Field GWLM_EVENTS_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_EVENTS_JSP_TITLE = new GuiMessageKey("GWLM_EVENTS_JSP_TITLE", 920);

   /**
    * Field SDT_PROP_SRD_STATE_ON
    */
   public static final GuiMessageKey SDT_PROP_SRD_STATE_ON = new GuiMessageKey("SDT_PROP_SRD_STATE_ON", 921);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_MODE
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_MODE = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_MODE", 922);

   /**
    * Field HOME_PAGE_EDIT_POLICY
    */
   public static final GuiMessageKey HOME_PAGE_EDIT_POLICY = new GuiMessageKey("HOME_PAGE_EDIT_POLICY", 923);

   /**
    * Field INITCONFIG_STEP2_NEXT_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP2_NEXT_NOTE = new GuiMessageKey("INITCONFIG_STEP2_NEXT_NOTE", 924);

   /**
    * Field SWP_TRY_FORCE
    */
   public static final GuiMessageKey SWP_TRY_FORCE = new GuiMessageKey("SWP_TRY_FORCE", 925);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_SIZE
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_SIZE = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_SIZE", 926);

   /**
    * Field VCM_SRD_CHANGE_MODE_LC_MANAGED
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_MODE_LC_MANAGED = new GuiMessageKey("VCM_SRD_CHANGE_MODE_LC_MANAGED", 927);

   /**
    * Field VCM_SRD_DETAILS_CAPTION
    */
   public static final GuiMessageKey VCM_SRD_DETAILS_CAPTION = new GuiMessageKey("VCM_SRD_DETAILS_CAPTION", 928);

   /**
    * Field VIEW_SUMMARIES_CRITICAL_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_CRITICAL_NOTE = new GuiMessageKey("VIEW_SUMMARIES_CRITICAL_NOTE", 929);

   /**
    * Field ADDWKLD_STEP1_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_STEP1_PROMPT = new GuiMessageKey("ADDWKLD_STEP1_PROMPT", 930);

   /**
    * Field VMS_STATE_STARTED
    */
   public static final GuiMessageKey VMS_STATE_STARTED = new GuiMessageKey("VMS_STATE_STARTED", 931);

   /**
    * Field WKLDMGR_BUTTON_NEXT_LABEL
    */
   public static final GuiMessageKey WKLDMGR_BUTTON_NEXT_LABEL = new GuiMessageKey("WKLDMGR_BUTTON_NEXT_LABEL", 932);

   /**
    * Field SRDS_SRD_NOTE
    */
   public static final GuiMessageKey SRDS_SRD_NOTE = new GuiMessageKey("SRDS_SRD_NOTE", 933);

   /**
    * Field EVENTS_TYPE_INFORMATIONAL_LABEL
    */
   public static final GuiMessageKey EVENTS_TYPE_INFORMATIONAL_LABEL = new GuiMessageKey("EVENTS_TYPE_INFORMATIONAL_LABEL", 934);

   /**
    * Field REMOVEWKLD_STEP2_PSET_FSS_NOTE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP2_PSET_FSS_NOTE = new GuiMessageKey("REMOVEWKLD_STEP2_PSET_FSS_NOTE", 935);

   /**
    * Field VCM_SRD_CHANGE_MODE_SUFFIX
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_MODE_SUFFIX = new GuiMessageKey("VCM_SRD_CHANGE_MODE_SUFFIX", 936);

   /**
    * Field SRDS_TOP_LINK
    */
   public static final GuiMessageKey SRDS_TOP_LINK = new GuiMessageKey("SRDS_TOP_LINK", 937);

   /**
    * Field REMOVEWKLD_STEP1_PROMPT
    */
   public static final GuiMessageKey REMOVEWKLD_STEP1_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP1_PROMPT", 938);

   /**
    * Field HOME_PAGE_CONFIGURE_EVENTS
    */
   public static final GuiMessageKey HOME_PAGE_CONFIGURE_EVENTS = new GuiMessageKey("HOME_PAGE_CONFIGURE_EVENTS", 939);

   /**
    * Field ADDWKLD_STEP1_NEXT_NOTE
    */
   public static final GuiMessageKey ADDWKLD_STEP1_NEXT_NOTE = new GuiMessageKey("ADDWKLD_STEP1_NEXT_NOTE", 940);

   /**
    * Field VIEW_SUMMARIES_MAJOR_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_MAJOR_NOTE = new GuiMessageKey("VIEW_SUMMARIES_MAJOR_NOTE", 941);

   /**
    * Field VCM_SRD_LINK_CHANGE_STATE
    */
   public static final GuiMessageKey VCM_SRD_LINK_CHANGE_STATE = new GuiMessageKey("VCM_SRD_LINK_CHANGE_STATE", 942);

   /**
    * Field CONFIG_TAB_WORKLOADS_ID
    */
   public static final GuiMessageKey CONFIG_TAB_WORKLOADS_ID = new GuiMessageKey("CONFIG_TAB_WORKLOADS_ID", 943);

   /**
    * Field GWLM_LINK_CONFIGURE_EVENTS
    */
   public static final GuiMessageKey GWLM_LINK_CONFIGURE_EVENTS = new GuiMessageKey("GWLM_LINK_CONFIGURE_EVENTS", 944);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_IMAGE2
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE2 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE2", 945);

   /**
    * Field VCM_SRD_CHANGE_TICAP_LC_OFF
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_LC_OFF = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_LC_OFF", 946);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_IMAGE1
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE1 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE1", 947);

   /**
    * Field WKLDMGR_BUTTON_PREV_LABEL
    */
   public static final GuiMessageKey WKLDMGR_BUTTON_PREV_LABEL = new GuiMessageKey("WKLDMGR_BUTTON_PREV_LABEL", 948);

   /**
    * Field SRDS_MODE_MANAGED_LABEL
    */
   public static final GuiMessageKey SRDS_MODE_MANAGED_LABEL = new GuiMessageKey("SRDS_MODE_MANAGED_LABEL", 949);

   /**
    * Field SDT_PROP_SRD_TICAP_OFF
    */
   public static final GuiMessageKey SDT_PROP_SRD_TICAP_OFF = new GuiMessageKey("SDT_PROP_SRD_TICAP_OFF", 950);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_HOSTNAME
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_HOSTNAME = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_HOSTNAME", 951);

   /**
    * Field GWLM_LINK_HISTORICAL_REPORTS
    */
   public static final GuiMessageKey GWLM_LINK_HISTORICAL_REPORTS = new GuiMessageKey("GWLM_LINK_HISTORICAL_REPORTS", 952);

   /**
    * Field INITCONFIG_STEP2_TREE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP2_TREE_NOTE = new GuiMessageKey("INITCONFIG_STEP2_TREE_NOTE", 953);

   /**
    * Field VCM_SRD_DETAIL_TABLEG_MODE
    */
   public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_MODE = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_MODE", 954);

   /**
    * Field WPET_TABLE_HEADER_COMPARTMENT_DESCRIPTION
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_COMPARTMENT_DESCRIPTION = new GuiMessageKey("WPET_TABLE_HEADER_COMPARTMENT_DESCRIPTION", 955);

   /**
    * Field CONFIG_HELP_ASSOCIATIONS_NEW
    */
   public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS_NEW = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS_NEW", 956);

   /**
    * Field INITCONFIG_STEP2_SYSTEMLIST_LABEL
    */
   public static final GuiMessageKey INITCONFIG_STEP2_SYSTEMLIST_LABEL = new GuiMessageKey("INITCONFIG_STEP2_SYSTEMLIST_LABEL", 957);

   /**
    * Field GWLM_HIST_REP_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_HIST_REP_JSP_TITLE = new GuiMessageKey("GWLM_HIST_REP_JSP_TITLE", 958);

   /**
    * Field INVALID_RSRC_OWNED_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_OWNED_VALUE = new GuiMessageKey("INVALID_RSRC_OWNED_VALUE", 959);

   /**
    * Field INVALID_RSRC_MAX_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_MAX_VALUE = new GuiMessageKey("INVALID_RSRC_MAX_VALUE", 960);

   /**
    * Field SDT_PROP_SRD_INTERVAL
    */
   public static final GuiMessageKey SDT_PROP_SRD_INTERVAL = new GuiMessageKey("SDT_PROP_SRD_INTERVAL", 961);

   /**
    * Field REMOVEWKLD_FINISH_SUCCESS_LABEL
    */
   public static final GuiMessageKey REMOVEWKLD_FINISH_SUCCESS_LABEL = new GuiMessageKey("REMOVEWKLD_FINISH_SUCCESS_LABEL", 962);

   /**
    * Field SRDS_NAME_LABEL
    */
   public static final GuiMessageKey SRDS_NAME_LABEL = new GuiMessageKey("SRDS_NAME_LABEL", 963);

   /**
    * Field GWLM_EDIT_POL_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_EDIT_POL_JSP_TITLE = new GuiMessageKey("GWLM_EDIT_POL_JSP_TITLE", 964);

   /**
    * Field INVALID_CPU_ALLOC_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_ALLOC_VALUE = new GuiMessageKey("INVALID_CPU_ALLOC_VALUE", 965);

   /**
    * Field GRAPH_ITEM_COMP_MIN
    */
   public static final GuiMessageKey GRAPH_ITEM_COMP_MIN = new GuiMessageKey("GRAPH_ITEM_COMP_MIN", 966);

   /**
    * Field SRDS_MODE_ADVISORY_LABEL
    */
   public static final GuiMessageKey SRDS_MODE_ADVISORY_LABEL = new GuiMessageKey("SRDS_MODE_ADVISORY_LABEL", 967);

   /**
    * Field VCM_SRD_WORKLOAD_SUM_REQUEST
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_SUM_REQUEST = new GuiMessageKey("VCM_SRD_WORKLOAD_SUM_REQUEST", 968);

   /**
    * Field CONFIG_TAB_SRDS_ID
    */
   public static final GuiMessageKey CONFIG_TAB_SRDS_ID = new GuiMessageKey("CONFIG_TAB_SRDS_ID", 969);

   /**
    * Field ADDWKLD_STEP2_NOWKLDS_NOTE4
    */
   public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE4 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE4", 970);

   /**
    * Field ADDWKLD_STEP2_NOWKLDS_NOTE3
    */
   public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE3 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE3", 971);

   /**
    * Field HOME_PAGE_EDIT_POLICY_ITEM2
    */
   public static final GuiMessageKey HOME_PAGE_EDIT_POLICY_ITEM2 = new GuiMessageKey("HOME_PAGE_EDIT_POLICY_ITEM2", 972);

   /**
    * Field ADDWKLD_STEP2_NOWKLDS_NOTE2
    */
   public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE2 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE2", 973);

   /**
    * Field HOME_PAGE_EDIT_POLICY_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_EDIT_POLICY_ITEM1 = new GuiMessageKey("HOME_PAGE_EDIT_POLICY_ITEM1", 974);

   /**
    * Field INVALID_CPU_TARGET_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_TARGET_VALUE = new GuiMessageKey("INVALID_CPU_TARGET_VALUE", 975);

   /**
    * Field ADDWKLD_STEP2_NOWKLDS_NOTE1
    */
   public static final GuiMessageKey ADDWKLD_STEP2_NOWKLDS_NOTE1 = new GuiMessageKey("ADDWKLD_STEP2_NOWKLDS_NOTE1", 976);

   /**
    * Field GWLM_LINK_GETTING_MOST
    */
   public static final GuiMessageKey GWLM_LINK_GETTING_MOST = new GuiMessageKey("GWLM_LINK_GETTING_MOST", 977);

   /**
    * Field WARNINGS_FOR_POLICY_LABEL
    */
   public static final GuiMessageKey WARNINGS_FOR_POLICY_LABEL = new GuiMessageKey("WARNINGS_FOR_POLICY_LABEL", 978);

   /**
    * Field VCM_SRD_FORCE_UNDEPLOY_DESC
    */
   public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_DESC = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_DESC", 979);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_ALLOCATION
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_ALLOCATION = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_ALLOCATION", 980);

   /**
    * Field POLICY_TM_COLNAME_3
    */
   public static final GuiMessageKey POLICY_TM_COLNAME_3 = new GuiMessageKey("POLICY_TM_COLNAME_3", 981);

   /**
    * Field POLICY_TM_COLNAME_2
    */
   public static final GuiMessageKey POLICY_TM_COLNAME_2 = new GuiMessageKey("POLICY_TM_COLNAME_2", 982);

   /**
    * Field WORKLOADS_TOP_ID
    */
   public static final GuiMessageKey WORKLOADS_TOP_ID = new GuiMessageKey("WORKLOADS_TOP_ID", 983);

   /**
    * Field POLICY_TM_COLNAME_1
    */
   public static final GuiMessageKey POLICY_TM_COLNAME_1 = new GuiMessageKey("POLICY_TM_COLNAME_1", 984);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_EMPTYSTR
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_EMPTYSTR = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_EMPTYSTR", 985);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_EMPTYSTR
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_EMPTYSTR = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_EMPTYSTR", 986);

   /**
    * Field GRAPH_ITEM_ALLOCATION
    */
   public static final GuiMessageKey GRAPH_ITEM_ALLOCATION = new GuiMessageKey("GRAPH_ITEM_ALLOCATION", 987);

   /**
    * Field ADDWKLD_STEP4_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_STEP4_PROMPT = new GuiMessageKey("ADDWKLD_STEP4_PROMPT", 988);

   /**
    * Field VCM_SRD_LINK_MODIFY
    */
   public static final GuiMessageKey VCM_SRD_LINK_MODIFY = new GuiMessageKey("VCM_SRD_LINK_MODIFY", 989);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_IMAGE1_CAPTION
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_IMAGE1_CAPTION = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_IMAGE1_CAPTION", 990);

   /**
    * Field SRDS_EDIT_LABEL
    */
   public static final GuiMessageKey SRDS_EDIT_LABEL = new GuiMessageKey("SRDS_EDIT_LABEL", 991);

   /**
    * Field POLICIES_TYPE_NOTE
    */
   public static final GuiMessageKey POLICIES_TYPE_NOTE = new GuiMessageKey("POLICIES_TYPE_NOTE", 992);

   /**
    * Field HOME_PAGE_ADD_TO_SRD_IMAGE_CAPTION
    */
   public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_IMAGE_CAPTION = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_IMAGE_CAPTION", 993);

   /**
    * Field ADDWKLD_STEP1_TYPE_LABEL
    */
   public static final GuiMessageKey ADDWKLD_STEP1_TYPE_LABEL = new GuiMessageKey("ADDWKLD_STEP1_TYPE_LABEL", 994);

   /**
    * Field HOME_PAGE_NOT_SECURE_END
    */
   public static final GuiMessageKey HOME_PAGE_NOT_SECURE_END = new GuiMessageKey("HOME_PAGE_NOT_SECURE_END", 995);

   /**
    * Field VCM_SRD_DETAIL_TABLEG_TICAP
    */
   public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_TICAP = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_TICAP", 996);

   /**
    * Field SRDS_BUTTON_APPLY_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_APPLY_LABEL = new GuiMessageKey("SRDS_BUTTON_APPLY_LABEL", 997);

   /**
    * Field HOME_PAGE_MANAGE_NEW_HOST
    */
   public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST", 998);

   /**
    * Field POLICIES_PROPORTIONALITY_LABEL
    */
   public static final GuiMessageKey POLICIES_PROPORTIONALITY_LABEL = new GuiMessageKey("POLICIES_PROPORTIONALITY_LABEL", 999);

   /**
    * Field GWLM_LINK_ALL_VSE_RESOURCES
    */
   public static final GuiMessageKey GWLM_LINK_ALL_VSE_RESOURCES = new GuiMessageKey("GWLM_LINK_ALL_VSE_RESOURCES", 1000);

   /**
    * Field SRDS_TICAP_NOTE
    */
   public static final GuiMessageKey SRDS_TICAP_NOTE = new GuiMessageKey("SRDS_TICAP_NOTE", 1001);

   /**
    * Field POLICIES_MAXIMUM_CPU_LABEL
    */
   public static final GuiMessageKey POLICIES_MAXIMUM_CPU_LABEL = new GuiMessageKey("POLICIES_MAXIMUM_CPU_LABEL", 1002);

   /**
    * Field POLICIES_SUBTITLE_NEW_LABEL
    */
   public static final GuiMessageKey POLICIES_SUBTITLE_NEW_LABEL = new GuiMessageKey("POLICIES_SUBTITLE_NEW_LABEL", 1003);

   /**
    * Field SDT_PROP_SRD_STATE_DESCRIPTION
    */
   public static final GuiMessageKey SDT_PROP_SRD_STATE_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_STATE_DESCRIPTION", 1004);

   /**
    * Field POLICIES_WEIGHT_NOTE
    */
   public static final GuiMessageKey POLICIES_WEIGHT_NOTE = new GuiMessageKey("POLICIES_WEIGHT_NOTE", 1005);

   /**
    * Field SDT_PROP_SRD_MODE_MANAGED
    */
   public static final GuiMessageKey SDT_PROP_SRD_MODE_MANAGED = new GuiMessageKey("SDT_PROP_SRD_MODE_MANAGED", 1006);

   /**
    * Field HOME_PAGE_DOC_PATH
    */
   public static final GuiMessageKey HOME_PAGE_DOC_PATH = new GuiMessageKey("HOME_PAGE_DOC_PATH", 1007);

   /**
    * Field INVALID_CPU_MIN_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_MIN_VALUE = new GuiMessageKey("INVALID_CPU_MIN_VALUE", 1008);

   /**
    * Field HST_TABLE_EMPTY_MSG
    */
   public static final GuiMessageKey HST_TABLE_EMPTY_MSG = new GuiMessageKey("HST_TABLE_EMPTY_MSG", 1009);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_ITEM2
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_ITEM2 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_ITEM2", 1010);

   /**
    * Field HOME_PAGE_CHANGE_MODE_SRD_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_CHANGE_MODE_SRD_ITEM1 = new GuiMessageKey("HOME_PAGE_CHANGE_MODE_SRD_ITEM1", 1011);

   /**
    * Field GRAPH_ITEM_EFF_POL_MAX
    */
   public static final GuiMessageKey GRAPH_ITEM_EFF_POL_MAX = new GuiMessageKey("GRAPH_ITEM_EFF_POL_MAX", 1012);

   /**
    * Field VCM_SRD_FORCE_UNDEPLOY_CONFIRM
    */
   public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_CONFIRM = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_CONFIRM", 1013);

   /**
    * Field VIEW_SUMMARIES_MINOR_NOTE
    */
   public static final GuiMessageKey VIEW_SUMMARIES_MINOR_NOTE = new GuiMessageKey("VIEW_SUMMARIES_MINOR_NOTE", 1014);

   /**
    * Field VMS_TITLE
    */
   public static final GuiMessageKey VMS_TITLE = new GuiMessageKey("VMS_TITLE", 1015);

   /**
    * Field ADDWKLD_STEP1_ERROR_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_STEP1_ERROR_PROMPT = new GuiMessageKey("ADDWKLD_STEP1_ERROR_PROMPT", 1016);

   /**
    * Field HOME_PAGE_SECURE_START
    */
   public static final GuiMessageKey HOME_PAGE_SECURE_START = new GuiMessageKey("HOME_PAGE_SECURE_START", 1017);

   /**
    * Field SDT_PROP_SRD_SIZE
    */
   public static final GuiMessageKey SDT_PROP_SRD_SIZE = new GuiMessageKey("SDT_PROP_SRD_SIZE", 1018);

   /**
    * Field GWLM_LINK_ADVANCED_REPORTS
    */
   public static final GuiMessageKey GWLM_LINK_ADVANCED_REPORTS = new GuiMessageKey("GWLM_LINK_ADVANCED_REPORTS", 1019);

   /**
    * Field GWLM_HOME_JSP_TITLE
    */
   public static final GuiMessageKey GWLM_HOME_JSP_TITLE = new GuiMessageKey("GWLM_HOME_JSP_TITLE", 1020);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_POLICYSTATUS
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_POLICYSTATUS = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_POLICYSTATUS", 1021);

   /**
    * Field WPET_TABLE_HEADER_COMPARTMENT_TYPE
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_COMPARTMENT_TYPE = new GuiMessageKey("WPET_TABLE_HEADER_COMPARTMENT_TYPE", 1022);

   /**
    * Field EVENTS_TYPE_CRITICAL_LABEL
    */
   public static final GuiMessageKey EVENTS_TYPE_CRITICAL_LABEL = new GuiMessageKey("EVENTS_TYPE_CRITICAL_LABEL", 1023);

   /**
    * Field POLICIES_MINIMUM_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_MINIMUM_LINK_OPEN = new GuiMessageKey("POLICIES_MINIMUM_LINK_OPEN", 1024);

   /**
    * Field VCM_POLICYSTATUS_HPVM_STOPPED
    */
   public static final GuiMessageKey VCM_POLICYSTATUS_HPVM_STOPPED = new GuiMessageKey("VCM_POLICYSTATUS_HPVM_STOPPED", 1025);

   /**
    * Field VCM_SRD_FORCE_UNDEPLOY_LABEL
    */
   public static final GuiMessageKey VCM_SRD_FORCE_UNDEPLOY_LABEL = new GuiMessageKey("VCM_SRD_FORCE_UNDEPLOY_LABEL", 1026);

   /**
    * Field SRDS_STATE_DEPLOY_LABEL
    */
   public static final GuiMessageKey SRDS_STATE_DEPLOY_LABEL = new GuiMessageKey("SRDS_STATE_DEPLOY_LABEL", 1027);

   /**
    * Field INITCONFIG_POLICY_CUSTOM_NOTE
    */
   public static final GuiMessageKey INITCONFIG_POLICY_CUSTOM_NOTE = new GuiMessageKey("INITCONFIG_POLICY_CUSTOM_NOTE", 1028);

   /**
    * Field INITCONFIG_INTERVAL_LABEL
    */
   public static final GuiMessageKey INITCONFIG_INTERVAL_LABEL = new GuiMessageKey("INITCONFIG_INTERVAL_LABEL", 1029);

   /**
    * Field POLICIES_PRIORITY_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_PRIORITY_LINK_OPEN = new GuiMessageKey("POLICIES_PRIORITY_LINK_OPEN", 1030);

   /**
    * Field SWP_STEP_ADDITIONAL_HOSTS_DESCRIPTION
    */
   public static final GuiMessageKey SWP_STEP_ADDITIONAL_HOSTS_DESCRIPTION = new GuiMessageKey("SWP_STEP_ADDITIONAL_HOSTS_DESCRIPTION", 1031);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_REQUEST
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_REQUEST = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_REQUEST", 1032);

   /**
    * Field HOME_PAGE_MENU_TITLE
    */
   public static final GuiMessageKey HOME_PAGE_MENU_TITLE = new GuiMessageKey("HOME_PAGE_MENU_TITLE", 1033);

   /**
    * Field EVENTS_TOP_LINK
    */
   public static final GuiMessageKey EVENTS_TOP_LINK = new GuiMessageKey("EVENTS_TOP_LINK", 1034);

   /**
    * Field INITCONFIG_POLICY_UTILIZATION_NOTE
    */
   public static final GuiMessageKey INITCONFIG_POLICY_UTILIZATION_NOTE = new GuiMessageKey("INITCONFIG_POLICY_UTILIZATION_NOTE", 1035);

   /**
    * Field VCM_POLICY_LIST_TABLEG_NAME
    */
   public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_NAME = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_NAME", 1036);

   /**
    * Field SRDS_ALL_HOSTNAMES_TAG_TOOLTIP
    */
   public static final GuiMessageKey SRDS_ALL_HOSTNAMES_TAG_TOOLTIP = new GuiMessageKey("SRDS_ALL_HOSTNAMES_TAG_TOOLTIP", 1037);

   /**
    * Field WDT_TABLE_HEADER_TYPE
    */
   public static final GuiMessageKey WDT_TABLE_HEADER_TYPE = new GuiMessageKey("WDT_TABLE_HEADER_TYPE", 1038);

   /**
    * Field INITCONFIG_POLICY_OWNBORROW_NOTE
    */
   public static final GuiMessageKey INITCONFIG_POLICY_OWNBORROW_NOTE = new GuiMessageKey("INITCONFIG_POLICY_OWNBORROW_NOTE", 1039);

   /**
    * Field SWP_STEP_TABLE_WIDTH
    */
   public static final GuiMessageKey SWP_STEP_TABLE_WIDTH = new GuiMessageKey("SWP_STEP_TABLE_WIDTH", 1040);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_UTIL
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_UTIL = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_UTIL", 1041);

   /**
    * Field INITCONFIG_STEP1_ERROR_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP1_ERROR_PROMPT = new GuiMessageKey("INITCONFIG_STEP1_ERROR_PROMPT", 1042);

   /**
    * Field REMOVEWKLD_STEP4_PAGE_NOTE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP4_PAGE_NOTE = new GuiMessageKey("REMOVEWKLD_STEP4_PAGE_NOTE", 1043);

   /**
    * Field VCM_SRD_CHANGE_TICAP_LC_ON
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_LC_ON = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_LC_ON", 1044);

   /**
    * Field REMOVEWKLD_STEP3_TITLE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP3_TITLE = new GuiMessageKey("REMOVEWKLD_STEP3_TITLE", 1045);

   /**
    * Field WPET_TICAP_NOT_AVAIL
    */
   public static final GuiMessageKey WPET_TICAP_NOT_AVAIL = new GuiMessageKey("WPET_TICAP_NOT_AVAIL", 1046);

   /**
    * Field SRDS_BUTTON_EDIT_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_EDIT_LABEL = new GuiMessageKey("SRDS_BUTTON_EDIT_LABEL", 1047);

   /**
    * Field WPET_WORKLOAD_SELECT
    */
   public static final GuiMessageKey WPET_WORKLOAD_SELECT = new GuiMessageKey("WPET_WORKLOAD_SELECT", 1048);

   /**
    * Field WORKLOADS_BUTTON_ADD_LABEL
    */
   public static final GuiMessageKey WORKLOADS_BUTTON_ADD_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_ADD_LABEL", 1049);

   /**
    * Field SWP_ERROR_NO_SELECTION
    */
   public static final GuiMessageKey SWP_ERROR_NO_SELECTION = new GuiMessageKey("SWP_ERROR_NO_SELECTION", 1050);

   /**
    * Field GRAPH_ITEM_MEASURED_CUSTOM
    */
   public static final GuiMessageKey GRAPH_ITEM_MEASURED_CUSTOM = new GuiMessageKey("GRAPH_ITEM_MEASURED_CUSTOM", 1051);

   /**
    * Field POLICIES_MINIMUM_NOTE
    */
   public static final GuiMessageKey POLICIES_MINIMUM_NOTE = new GuiMessageKey("POLICIES_MINIMUM_NOTE", 1052);

   /**
    * Field HOME_PAGE_MANAGE_NEW_HOST_LINK
    */
   public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_LINK = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_LINK", 1053);

   /**
    * Field POLICIES_CONVRATE_NOTE
    */
   public static final GuiMessageKey POLICIES_CONVRATE_NOTE = new GuiMessageKey("POLICIES_CONVRATE_NOTE", 1054);

   /**
    * Field SWP_SUBTITLE
    */
   public static final GuiMessageKey SWP_SUBTITLE = new GuiMessageKey("SWP_SUBTITLE", 1055);

   /**
    * Field CONFIG_TAB_ASSOCIATIONS_TOOLTIP
    */
   public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_TOOLTIP = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_TOOLTIP", 1056);

   /**
    * Field POLICIES_BUTTON_MORE_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_MORE_LABEL = new GuiMessageKey("POLICIES_BUTTON_MORE_LABEL", 1057);

   /**
    * Field WPET_WORKLOAD_REMOVE
    */
   public static final GuiMessageKey WPET_WORKLOAD_REMOVE = new GuiMessageKey("WPET_WORKLOAD_REMOVE", 1058);

   /**
    * Field WARNINGS_LABEL
    */
   public static final GuiMessageKey WARNINGS_LABEL = new GuiMessageKey("WARNINGS_LABEL", 1059);

   /**
    * Field INVALID_CPU_UTIL_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_UTIL_VALUE = new GuiMessageKey("INVALID_CPU_UTIL_VALUE", 1060);

   /**
    * Field VMS_VMNAME
    */
   public static final GuiMessageKey VMS_VMNAME = new GuiMessageKey("VMS_VMNAME", 1061);

   /**
    * Field GRAPH_ITEM_REQ_SIZE
    */
   public static final GuiMessageKey GRAPH_ITEM_REQ_SIZE = new GuiMessageKey("GRAPH_ITEM_REQ_SIZE", 1062);

   /**
    * Field CONFIG_TAB_POLICIES_URL
    */
   public static final GuiMessageKey CONFIG_TAB_POLICIES_URL = new GuiMessageKey("CONFIG_TAB_POLICIES_URL", 1063);

   /**
    * Field SWP_STEP_CELL_PADDING
    */
   public static final GuiMessageKey SWP_STEP_CELL_PADDING = new GuiMessageKey("SWP_STEP_CELL_PADDING", 1064);

   /**
    * Field WPET_WORKLOAD_ADD
    */
   public static final GuiMessageKey WPET_WORKLOAD_ADD = new GuiMessageKey("WPET_WORKLOAD_ADD", 1065);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_WORKLOAD
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_WORKLOAD = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_WORKLOAD", 1066);

   /**
    * Field ADDWKLD_STEP1_TITLE
    */
   public static final GuiMessageKey ADDWKLD_STEP1_TITLE = new GuiMessageKey("ADDWKLD_STEP1_TITLE", 1067);

   /**
    * Field INITCONFIG_STEP3_PAGE_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP3_PAGE_NOTE = new GuiMessageKey("INITCONFIG_STEP3_PAGE_NOTE", 1068);

   /**
    * Field HST_TABLE_HEADER_MEMBERS
    */
   public static final GuiMessageKey HST_TABLE_HEADER_MEMBERS = new GuiMessageKey("HST_TABLE_HEADER_MEMBERS", 1069);

   /**
    * Field VCM_POLICY_LIST_TABLEG_TITLE
    */
   public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_TITLE = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_TITLE", 1070);

   /**
    * Field POLICIES_CONVRATE_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_CONVRATE_LINK_OPEN = new GuiMessageKey("POLICIES_CONVRATE_LINK_OPEN", 1071);

   /**
    * Field POLICIES_GOAL_NOTE
    */
   public static final GuiMessageKey POLICIES_GOAL_NOTE = new GuiMessageKey("POLICIES_GOAL_NOTE", 1072);

   /**
    * Field INVALID_CPU_WEIGHT_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_WEIGHT_VALUE = new GuiMessageKey("INVALID_CPU_WEIGHT_VALUE", 1073);

   /**
    * Field POLICIES_OWNED_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_OWNED_LINK_OPEN = new GuiMessageKey("POLICIES_OWNED_LINK_OPEN", 1074);

   /**
    * Field CONFIG_TAB_POLICIES_TOOLTIP
    */
   public static final GuiMessageKey CONFIG_TAB_POLICIES_TOOLTIP = new GuiMessageKey("CONFIG_TAB_POLICIES_TOOLTIP", 1075);

   /**
    * Field WPET_HPVM_ADDVM
    */
   public static final GuiMessageKey WPET_HPVM_ADDVM = new GuiMessageKey("WPET_HPVM_ADDVM", 1076);

   /**
    * Field HOME_PAGE_CREATE_FSS
    */
   public static final GuiMessageKey HOME_PAGE_CREATE_FSS = new GuiMessageKey("HOME_PAGE_CREATE_FSS", 1077);

   /**
    * Field INITCONFIG_STEP4_TITLE
    */
   public static final GuiMessageKey INITCONFIG_STEP4_TITLE = new GuiMessageKey("INITCONFIG_STEP4_TITLE", 1078);

   /**
    * Field EVENTS_BUTTON_RESET_LABEL
    */
   public static final GuiMessageKey EVENTS_BUTTON_RESET_LABEL = new GuiMessageKey("EVENTS_BUTTON_RESET_LABEL", 1079);

   /**
    * Field VCM_SRD_UNDEPLOY_CONFIRM
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOY_CONFIRM = new GuiMessageKey("VCM_SRD_UNDEPLOY_CONFIRM", 1080);

   /**
    * Field CONFIG_TAB_ASSOCIATIONS_ID
    */
   public static final GuiMessageKey CONFIG_TAB_ASSOCIATIONS_ID = new GuiMessageKey("CONFIG_TAB_ASSOCIATIONS_ID", 1081);

   /**
    * Field POLICIES_PROPORTIONALITY_NOTE
    */
   public static final GuiMessageKey POLICIES_PROPORTIONALITY_NOTE = new GuiMessageKey("POLICIES_PROPORTIONALITY_NOTE", 1082);

   /**
    * Field SRDS_TYPE_NOTE
    */
   public static final GuiMessageKey SRDS_TYPE_NOTE = new GuiMessageKey("SRDS_TYPE_NOTE", 1083);

   /**
    * Field VCM_GWLM_BANNER_CONTROLS_GO_BACK_LABEL
    */
   public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_GO_BACK_LABEL = new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_GO_BACK_LABEL", 1084);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_STATE
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_STATE = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_STATE", 1085);

   /**
    * Field GRAPH_ITEM_MEASURED_SIZE
    */
   public static final GuiMessageKey GRAPH_ITEM_MEASURED_SIZE = new GuiMessageKey("GRAPH_ITEM_MEASURED_SIZE", 1086);

   /**
    * Field VCM_SRD_POLICYSTATUS_CRITICAL_STALE
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_CRITICAL_STALE = new GuiMessageKey("VCM_SRD_POLICYSTATUS_CRITICAL_STALE", 1087);

   /**
    * Field HOME_PAGE_MANAGE_NEW_HOST_IMAGE_CAPTION
    */
   public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_IMAGE_CAPTION = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_IMAGE_CAPTION", 1088);

   /**
    * Field WPET_TABLE_HEADER_WORKLOAD
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_WORKLOAD = new GuiMessageKey("WPET_TABLE_HEADER_WORKLOAD", 1089);

   /**
    * Field HOME_PAGE_EDIT_WORKLOADS
    */
   public static final GuiMessageKey HOME_PAGE_EDIT_WORKLOADS = new GuiMessageKey("HOME_PAGE_EDIT_WORKLOADS", 1090);

   /**
    * Field POLICIES_BUTTON_FEWER_LABEL
    */
   public static final GuiMessageKey POLICIES_BUTTON_FEWER_LABEL = new GuiMessageKey("POLICIES_BUTTON_FEWER_LABEL", 1091);

   /**
    * Field SWP_TAB_WORKLOADS
    */
   public static final GuiMessageKey SWP_TAB_WORKLOADS = new GuiMessageKey("SWP_TAB_WORKLOADS", 1092);

   /**
    * Field HOME_PAGE_SECURE_END
    */
   public static final GuiMessageKey HOME_PAGE_SECURE_END = new GuiMessageKey("HOME_PAGE_SECURE_END", 1093);

   /**
    * Field POLICIES_REQUIRED_LABEL
    */
   public static final GuiMessageKey POLICIES_REQUIRED_LABEL = new GuiMessageKey("POLICIES_REQUIRED_LABEL", 1094);

   /**
    * Field EVENTS_TABLE_HEADING3_LABEL
    */
   public static final GuiMessageKey EVENTS_TABLE_HEADING3_LABEL = new GuiMessageKey("EVENTS_TABLE_HEADING3_LABEL", 1095);

   /**
    * Field REMOVEWKLD_STEP2_TITLE
    */
   public static final GuiMessageKey REMOVEWKLD_STEP2_TITLE = new GuiMessageKey("REMOVEWKLD_STEP2_TITLE", 1096);

   /**
    * Field INITCONFIG_STEP1_NEXT_NOTE
    */
   public static final GuiMessageKey INITCONFIG_STEP1_NEXT_NOTE = new GuiMessageKey("INITCONFIG_STEP1_NEXT_NOTE", 1097);

   /**
    * Field POLICIES_TYPE_LABEL
    */
   public static final GuiMessageKey POLICIES_TYPE_LABEL = new GuiMessageKey("POLICIES_TYPE_LABEL", 1098);

   /**
    * Field GWLM_HOME_JSP_DESC
    */
   public static final GuiMessageKey GWLM_HOME_JSP_DESC = new GuiMessageKey("GWLM_HOME_JSP_DESC", 1099);

   /**
    * Field SRDS_MODE_LABEL
    */
   public static final GuiMessageKey SRDS_MODE_LABEL = new GuiMessageKey("SRDS_MODE_LABEL", 1100);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_NAME
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_NAME = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_NAME", 1101);

   /**
    * Field SWP_SELECT_POLICY_MSG
    */
   public static final GuiMessageKey SWP_SELECT_POLICY_MSG = new GuiMessageKey("SWP_SELECT_POLICY_MSG", 1102);

   /**
    * Field INITCONFIG_STEP3_PROMPT
    */
   public static final GuiMessageKey INITCONFIG_STEP3_PROMPT = new GuiMessageKey("INITCONFIG_STEP3_PROMPT", 1103);

   /**
    * Field ASSOCIATION_TM_COLNAME_4
    */
   public static final GuiMessageKey ASSOCIATION_TM_COLNAME_4 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_4", 1104);

   /**
    * Field INVALID_RSRC_UTIL_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_UTIL_VALUE = new GuiMessageKey("INVALID_RSRC_UTIL_VALUE", 1105);

   /**
    * Field POLICIES_WEIGHT_CB_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_WEIGHT_CB_LINK_OPEN = new GuiMessageKey("POLICIES_WEIGHT_CB_LINK_OPEN", 1106);

   /**
    * Field ASSOCIATION_TM_COLNAME_3
    */
   public static final GuiMessageKey ASSOCIATION_TM_COLNAME_3 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_3", 1107);

   /**
    * Field ASSOCIATION_TM_COLNAME_2
    */
   public static final GuiMessageKey ASSOCIATION_TM_COLNAME_2 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_2", 1108);

   /**
    * Field POLICIES_METRIC_LABEL
    */
   public static final GuiMessageKey POLICIES_METRIC_LABEL = new GuiMessageKey("POLICIES_METRIC_LABEL", 1109);

   /**
    * Field ASSOCIATION_TM_COLNAME_1
    */
   public static final GuiMessageKey ASSOCIATION_TM_COLNAME_1 = new GuiMessageKey("ASSOCIATION_TM_COLNAME_1", 1110);

   /**
    * Field INVALID_CPU_CONVRATE_VALUE
    */
   public static final GuiMessageKey INVALID_CPU_CONVRATE_VALUE = new GuiMessageKey("INVALID_CPU_CONVRATE_VALUE", 1111);

   /**
    * Field SDT_PROP_SRD_MODE_ADVISORY
    */
   public static final GuiMessageKey SDT_PROP_SRD_MODE_ADVISORY = new GuiMessageKey("SDT_PROP_SRD_MODE_ADVISORY", 1112);

   /**
    * Field SRDS_BUTTON_DELETE_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_DELETE_LABEL = new GuiMessageKey("SRDS_BUTTON_DELETE_LABEL", 1113);

   /**
    * Field SDT_PROP_SRD_STATE
    */
   public static final GuiMessageKey SDT_PROP_SRD_STATE = new GuiMessageKey("SDT_PROP_SRD_STATE", 1114);

   /**
    * Field HOME_PAGE_MANAGE_NEW_HOST_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_ITEM1 = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_ITEM1", 1115);

   /**
    * Field SRDS_STATE_NOTE
    */
   public static final GuiMessageKey SRDS_STATE_NOTE = new GuiMessageKey("SRDS_STATE_NOTE", 1116);

   /**
    * Field INITCONFIG_OF_LABEL
    */
   public static final GuiMessageKey INITCONFIG_OF_LABEL = new GuiMessageKey("INITCONFIG_OF_LABEL", 1117);

   /**
    * Field VCM_SRD_UNDEPLOYED_SRD_TABLEG_EMPTYSTR
    */
   public static final GuiMessageKey VCM_SRD_UNDEPLOYED_SRD_TABLEG_EMPTYSTR = new GuiMessageKey("VCM_SRD_UNDEPLOYED_SRD_TABLEG_EMPTYSTR", 1118);

   /**
    * Field HST_TABLE_HEADER_STATE
    */
   public static final GuiMessageKey HST_TABLE_HEADER_STATE = new GuiMessageKey("HST_TABLE_HEADER_STATE", 1119);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_POLICY
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_POLICY = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_POLICY", 1120);

   /**
    * Field GWLM_RT_REP_JSP_DESC
    */
   public static final GuiMessageKey GWLM_RT_REP_JSP_DESC = new GuiMessageKey("GWLM_RT_REP_JSP_DESC", 1121);

   /**
    * Field CONFIG_HELP_ASSOCIATIONS_EDIT
    */
   public static final GuiMessageKey CONFIG_HELP_ASSOCIATIONS_EDIT = new GuiMessageKey("CONFIG_HELP_ASSOCIATIONS_EDIT", 1122);

   /**
    * Field ADDWKLD_STEP4_TITLE
    */
   public static final GuiMessageKey ADDWKLD_STEP4_TITLE = new GuiMessageKey("ADDWKLD_STEP4_TITLE", 1123);

   /**
    * Field VCM_POLICY_LIST_TABLEG_DESC
    */
   public static final GuiMessageKey VCM_POLICY_LIST_TABLEG_DESC = new GuiMessageKey("VCM_POLICY_LIST_TABLEG_DESC", 1124);

   /**
    * Field EVENTS_TOP_ID
    */
   public static final GuiMessageKey EVENTS_TOP_ID = new GuiMessageKey("EVENTS_TOP_ID", 1125);

   /**
    * Field VCM_SRD_WORKLOAD_TABLEG_POLICYSTATUS
    */
   public static final GuiMessageKey VCM_SRD_WORKLOAD_TABLEG_POLICYSTATUS = new GuiMessageKey("VCM_SRD_WORKLOAD_TABLEG_POLICYSTATUS", 1126);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_TIMESTAMP
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_TIMESTAMP = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_TIMESTAMP", 1127);

   /**
    * Field ADDWKLD_STEP2_PROMPT
    */
   public static final GuiMessageKey ADDWKLD_STEP2_PROMPT = new GuiMessageKey("ADDWKLD_STEP2_PROMPT", 1128);

   /**
    * Field GRAPH_ITEM_TARGET_CUSTOM
    */
   public static final GuiMessageKey GRAPH_ITEM_TARGET_CUSTOM = new GuiMessageKey("GRAPH_ITEM_TARGET_CUSTOM", 1129);

   /**
    * Field WORKLOADS_REQUIRED_LABEL
    */
   public static final GuiMessageKey WORKLOADS_REQUIRED_LABEL = new GuiMessageKey("WORKLOADS_REQUIRED_LABEL", 1130);

   /**
    * Field GRAPH_ITEM_COMP_MAX
    */
   public static final GuiMessageKey GRAPH_ITEM_COMP_MAX = new GuiMessageKey("GRAPH_ITEM_COMP_MAX", 1131);

   /**
    * Field SRDS_REQUIRED_LABEL
    */
   public static final GuiMessageKey SRDS_REQUIRED_LABEL = new GuiMessageKey("SRDS_REQUIRED_LABEL", 1132);

   /**
    * Field SRDS_MODE_NOTE
    */
   public static final GuiMessageKey SRDS_MODE_NOTE = new GuiMessageKey("SRDS_MODE_NOTE", 1133);

   /**
    * Field REMOVEWKLD_STEP2_PROMPT
    */
   public static final GuiMessageKey REMOVEWKLD_STEP2_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP2_PROMPT", 1134);

   /**
    * Field VCM_SRD_DETAIL_TABLEG_NAME
    */
   public static final GuiMessageKey VCM_SRD_DETAIL_TABLEG_NAME = new GuiMessageKey("VCM_SRD_DETAIL_TABLEG_NAME", 1135);

   /**
    * Field SDT_PROP_SRD_TICAP_ON
    */
   public static final GuiMessageKey SDT_PROP_SRD_TICAP_ON = new GuiMessageKey("SDT_PROP_SRD_TICAP_ON", 1136);

   /**
    * Field POLICIES_TYPE_OWNBORROW_LABEL
    */
   public static final GuiMessageKey POLICIES_TYPE_OWNBORROW_LABEL = new GuiMessageKey("POLICIES_TYPE_OWNBORROW_LABEL", 1137);

   /**
    * Field SWP_POLICY_NOTES
    */
   public static final GuiMessageKey SWP_POLICY_NOTES = new GuiMessageKey("SWP_POLICY_NOTES", 1138);

   /**
    * Field INITCONFIG_STEP3_TITLE
    */
   public static final GuiMessageKey INITCONFIG_STEP3_TITLE = new GuiMessageKey("INITCONFIG_STEP3_TITLE", 1139);

   /**
    * Field WDT_TABLE_EMPTY_MSG
    */
   public static final GuiMessageKey WDT_TABLE_EMPTY_MSG = new GuiMessageKey("WDT_TABLE_EMPTY_MSG", 1140);

   /**
    * Field WPET_TABLE_HEADER_HOSTNAME
    */
   public static final GuiMessageKey WPET_TABLE_HEADER_HOSTNAME = new GuiMessageKey("WPET_TABLE_HEADER_HOSTNAME", 1141);

   /**
    * Field VCM_POLICY_LIST_AUTH_EMPTYSTR
    */
   public static final GuiMessageKey VCM_POLICY_LIST_AUTH_EMPTYSTR = new GuiMessageKey("VCM_POLICY_LIST_AUTH_EMPTYSTR", 1142);

   /**
    * Field INITCONFIG_STEP1_SYSTEMLIST_LABEL
    */
   public static final GuiMessageKey INITCONFIG_STEP1_SYSTEMLIST_LABEL = new GuiMessageKey("INITCONFIG_STEP1_SYSTEMLIST_LABEL", 1143);

   /**
    * Field VIEW_SUMMARIES_SEE_HELP
    */
   public static final GuiMessageKey VIEW_SUMMARIES_SEE_HELP = new GuiMessageKey("VIEW_SUMMARIES_SEE_HELP", 1144);

   /**
    * Field POLICIES_TYPE_CUSTOM_LABEL
    */
   public static final GuiMessageKey POLICIES_TYPE_CUSTOM_LABEL = new GuiMessageKey("POLICIES_TYPE_CUSTOM_LABEL", 1145);

   /**
    * Field INVALID_RSRC_CONVRATE_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_CONVRATE_VALUE = new GuiMessageKey("INVALID_RSRC_CONVRATE_VALUE", 1146);

   /**
    * Field INITCONFIG_BUTTON_NEXT_LABEL
    */
   public static final GuiMessageKey INITCONFIG_BUTTON_NEXT_LABEL = new GuiMessageKey("INITCONFIG_BUTTON_NEXT_LABEL", 1147);

   /**
    * Field VCM_GWLM_BANNER_CONTROLS_ALL_VSE_HREF
    */
   public static final GuiMessageKey VCM_GWLM_BANNER_CONTROLS_ALL_VSE_HREF = new GuiMessageKey("VCM_GWLM_BANNER_CONTROLS_ALL_VSE_HREF", 1148);

   /**
    * Field INITCONFIG_STEP2_LAYOUT_LABEL
    */
   public static final GuiMessageKey INITCONFIG_STEP2_LAYOUT_LABEL = new GuiMessageKey("INITCONFIG_STEP2_LAYOUT_LABEL", 1149);

   /**
    * Field VMS_HOSTNAME
    */
   public static final GuiMessageKey VMS_HOSTNAME = new GuiMessageKey("VMS_HOSTNAME", 1150);

   /**
    * Field VCM_HOST_READ_AUTH_MSG
    */
   public static final GuiMessageKey VCM_HOST_READ_AUTH_MSG = new GuiMessageKey("VCM_HOST_READ_AUTH_MSG", 1151);

   /**
    * Field GWLM_LINK_INITCONFIG_WIZARD
    */
   public static final GuiMessageKey GWLM_LINK_INITCONFIG_WIZARD = new GuiMessageKey("GWLM_LINK_INITCONFIG_WIZARD", 1152);

   /**
    * Field VCM_SRD_CHANGE_TICAP_PREFIX
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_TICAP_PREFIX = new GuiMessageKey("VCM_SRD_CHANGE_TICAP_PREFIX", 1153);

   /**
    * Field VCM_SRD_DEPLOYED_SRD_TABLEG_STATE
    */
   public static final GuiMessageKey VCM_SRD_DEPLOYED_SRD_TABLEG_STATE = new GuiMessageKey("VCM_SRD_DEPLOYED_SRD_TABLEG_STATE", 1154);

   /**
    * Field EVENTS_SUBTITLE_LABEL
    */
   public static final GuiMessageKey EVENTS_SUBTITLE_LABEL = new GuiMessageKey("EVENTS_SUBTITLE_LABEL", 1155);

   /**
    * Field POLICIES_MAXIMUM_LINK_OPEN
    */
   public static final GuiMessageKey POLICIES_MAXIMUM_LINK_OPEN = new GuiMessageKey("POLICIES_MAXIMUM_LINK_OPEN", 1156);

   /**
    * Field VCM_SRD_CHANGE_STATE_TO_UNDEPLOYED
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_STATE_TO_UNDEPLOYED = new GuiMessageKey("VCM_SRD_CHANGE_STATE_TO_UNDEPLOYED", 1157);

   /**
    * Field INITCONFIG_BUTTON_PREV_LABEL
    */
   public static final GuiMessageKey INITCONFIG_BUTTON_PREV_LABEL = new GuiMessageKey("INITCONFIG_BUTTON_PREV_LABEL", 1158);

   /**
    * Field CONFIG_HELP_SRDS_EDIT
    */
   public static final GuiMessageKey CONFIG_HELP_SRDS_EDIT = new GuiMessageKey("CONFIG_HELP_SRDS_EDIT", 1159);

   /**
    * Field HOME_PAGE_MONITOR
    */
   public static final GuiMessageKey HOME_PAGE_MONITOR = new GuiMessageKey("HOME_PAGE_MONITOR", 1160);

   /**
    * Field REMOVEWKLD_STEP3_PROMPT
    */
   public static final GuiMessageKey REMOVEWKLD_STEP3_PROMPT = new GuiMessageKey("REMOVEWKLD_STEP3_PROMPT", 1161);

   /**
    * Field INVALID_RSRC_TARGET_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_TARGET_VALUE = new GuiMessageKey("INVALID_RSRC_TARGET_VALUE", 1162);

   /**
    * Field CONFIG_TAB_POLICIES_ID
    */
   public static final GuiMessageKey CONFIG_TAB_POLICIES_ID = new GuiMessageKey("CONFIG_TAB_POLICIES_ID", 1163);

   /**
    * Field SDT_PROP_SRD_MODE_DESCRIPTION
    */
   public static final GuiMessageKey SDT_PROP_SRD_MODE_DESCRIPTION = new GuiMessageKey("SDT_PROP_SRD_MODE_DESCRIPTION", 1164);

   /**
    * Field POLICIES_WEIGHT_CB_LABEL
    */
   public static final GuiMessageKey POLICIES_WEIGHT_CB_LABEL = new GuiMessageKey("POLICIES_WEIGHT_CB_LABEL", 1165);

   /**
    * Field HOME_PAGE_CREATE_FSS_IMAGE_CAPTION
    */
   public static final GuiMessageKey HOME_PAGE_CREATE_FSS_IMAGE_CAPTION = new GuiMessageKey("HOME_PAGE_CREATE_FSS_IMAGE_CAPTION", 1166);

   /**
    * Field VMS_STATE
    */
   public static final GuiMessageKey VMS_STATE = new GuiMessageKey("VMS_STATE", 1167);

   /**
    * Field WORKLOADS_BUTTON_MODIFY_LABEL
    */
   public static final GuiMessageKey WORKLOADS_BUTTON_MODIFY_LABEL = new GuiMessageKey("WORKLOADS_BUTTON_MODIFY_LABEL", 1168);

   /**
    * Field HOME_PAGE_ADD_TO_SRD_ITEM1
    */
   public static final GuiMessageKey HOME_PAGE_ADD_TO_SRD_ITEM1 = new GuiMessageKey("HOME_PAGE_ADD_TO_SRD_ITEM1", 1169);

   /**
    * Field SWP_STEP_TABLE_ALIGN
    */
   public static final GuiMessageKey SWP_STEP_TABLE_ALIGN = new GuiMessageKey("SWP_STEP_TABLE_ALIGN", 1170);

   /**
    * Field VCM_SRD_LINK_CHANGE_TICAP
    */
   public static final GuiMessageKey VCM_SRD_LINK_CHANGE_TICAP = new GuiMessageKey("VCM_SRD_LINK_CHANGE_TICAP", 1171);

   /**
    * Field EVENTS_TYPE_MAJOR_LABEL
    */
   public static final GuiMessageKey EVENTS_TYPE_MAJOR_LABEL = new GuiMessageKey("EVENTS_TYPE_MAJOR_LABEL", 1172);

   /**
    * Field HOME_PAGE_MANAGE_NEW_HOST_IMAGE
    */
   public static final GuiMessageKey HOME_PAGE_MANAGE_NEW_HOST_IMAGE = new GuiMessageKey("HOME_PAGE_MANAGE_NEW_HOST_IMAGE", 1173);

   /**
    * Field VCM_SRD_POLICYSTATUS_MINOR_ALLOC_GT_SIZE
    */
   public static final GuiMessageKey VCM_SRD_POLICYSTATUS_MINOR_ALLOC_GT_SIZE = new GuiMessageKey("VCM_SRD_POLICYSTATUS_MINOR_ALLOC_GT_SIZE", 1174);

   /**
    * Field SRDS_BUTTON_CANCEL_LABEL
    */
   public static final GuiMessageKey SRDS_BUTTON_CANCEL_LABEL = new GuiMessageKey("SRDS_BUTTON_CANCEL_LABEL", 1175);

   /**
    * Field VCM_SRD_LABEL_SHOW_UNDEPLOYED
    */
   public static final GuiMessageKey VCM_SRD_LABEL_SHOW_UNDEPLOYED = new GuiMessageKey("VCM_SRD_LABEL_SHOW_UNDEPLOYED", 1176);

   /**
    * Field CONFIG_HELP_WORKLOADS
    */
   public static final GuiMessageKey CONFIG_HELP_WORKLOADS = new GuiMessageKey("CONFIG_HELP_WORKLOADS", 1177);

   /**
    * Field ERRORS_LABEL
    */
   public static final GuiMessageKey ERRORS_LABEL = new GuiMessageKey("ERRORS_LABEL", 1178);

   /**
    * Field HOME_PAGE_DOC_TITLE
    */
   public static final GuiMessageKey HOME_PAGE_DOC_TITLE = new GuiMessageKey("HOME_PAGE_DOC_TITLE", 1179);

   /**
    * Field VCM_SRD_CHANGE_MODE_PREFIX
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_MODE_PREFIX = new GuiMessageKey("VCM_SRD_CHANGE_MODE_PREFIX", 1180);

   /**
    * Field SWP_STEP_TITLE_WORKLOADS
    */
   public static final GuiMessageKey SWP_STEP_TITLE_WORKLOADS = new GuiMessageKey("SWP_STEP_TITLE_WORKLOADS", 1181);

   /**
    * Field INVALID_RSRC_MIN_VALUE
    */
   public static final GuiMessageKey INVALID_RSRC_MIN_VALUE = new GuiMessageKey("INVALID_RSRC_MIN_VALUE", 1182);

   /**
    * Field SWP_ERROR_NO_HOSTS
    */
   public static final GuiMessageKey SWP_ERROR_NO_HOSTS = new GuiMessageKey("SWP_ERROR_NO_HOSTS", 1183);

   /**
    * Field VCM_SRD_CHANGE_STATE_TO_DEPLOYED
    */
   public static final GuiMessageKey VCM_SRD_CHANGE_STATE_TO_DEPLOYED = new GuiMessageKey("VCM_SRD_CHANGE_STATE_TO_DEPLOYED", 1184);

   /**
    * Constructor for GuiMessageKey.
    * @param constantName
    * @param constantId
    */
   private GuiMessageKey(String constantName, int constantId) {
      // Passes the name and id unchanged to BundleKey, which holds whatever state a key carries.
      // Because this constructor is private, a new key can only be added as another constant in
      // this class. That constant should keep its name equal to its field name and take an id not
      // already used, such as 1185 after the current last one, so the existing pattern of unique,
      // rising ids holds.
      super(constantName, constantId);
   }
}
