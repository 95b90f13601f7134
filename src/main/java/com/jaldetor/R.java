package com.jaldetor;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int md_bad = 2131034834;
        public static int md_band = 2131034835;
        public static int md_blue = 2131034836;
        public static int md_blue_dark = 2131034837;
        public static int md_ink = 2131034838;
        public static int md_line = 2131034839;
        public static int md_muted = 2131034840;
        public static int md_navy = 2131034841;
        public static int md_ok = 2131034842;
        public static int white = 2131034923;
    }

    public static final class id {
        private id() {}

        public static int bottomNav = 2131230818;
        public static int btnBackChat = 2131230829;
        public static int btnBackToPassword = 2131230830;
        public static int btnCamera = 2131230831;
        public static int btnCancel = 2131230832;
        public static int btnCommand = 2131230833;
        public static int btnConfirm = 2131230834;
        public static int btnCopyLink = 2131230835;
        public static int btnCreate = 2131230836;
        public static int btnDownload = 2131230837;
        public static int btnFacebook = 2131230838;
        public static int btnForgot = 2131230839;
        public static int btnGoogle = 2131230840;
        public static int btnLive = 2131230841;
        public static int btnLogin = 2131230842;
        public static int btnMic = 2131230843;
        public static int btnPair = 2131230844;
        public static int btnPhone = 2131230845;
        public static int btnResend = 2131230846;
        public static int btnResetZoom = 2131230847;
        public static int btnRetry = 2131230848;
        public static int btnRevoke = 2131230849;
        public static int btnSaveName = 2131230850;
        public static int btnScan = 2131230851;
        public static int btnSend = 2131230852;
        public static int btnSendCode = 2131230853;
        public static int btnSettings = 2131230854;
        public static int btnStart = 2131230855;
        public static int btnTyped = 2131230856;
        public static int btnUpdateNow = 2131230857;
        public static int btnVerifyPhone = 2131230858;
        public static int bubbleRoot = 2131230859;
        public static int bubbleText = 2131230860;
        public static int cmdClarify = 2131230885;
        public static int cmdError = 2131230886;
        public static int cmdProof = 2131230887;
        public static int cmdProofText = 2131230888;
        public static int cmdState = 2131230889;
        public static int cmdText = 2131230890;
        public static int codeBoxes = 2131230891;
        public static int codeMsg = 2131230892;
        public static int codeWrap = 2131230893;
        public static int createError = 2131230918;
        public static int doneLine = 2131230945;
        public static int etDraft = 2131230970;
        public static int etEmail = 2131230971;
        public static int etName = 2131230972;
        public static int etPassword = 2131230973;
        public static int etPhone = 2131230974;
        public static int etRename = 2131230975;
        public static int etUsername = 2131230976;
        public static int greet = 2131231002;
        public static int laneAsk = 2131231033;
        public static int laneAuto = 2131231034;
        public static int laneCommand = 2131231035;
        public static int listBody = 2131231045;
        public static int listPrimary = 2131231047;
        public static int listTitle = 2131231048;
        public static int liveImage = 2131231050;
        public static int liveLatency = 2131231051;
        public static int liveStall = 2131231052;
        public static int loginError = 2131231053;
        public static int mainContainer = 2131231055;
        public static int nav_chat = 2131231116;
        public static int nav_help = 2131231117;
        public static int nav_pcs = 2131231118;
        public static int nav_plan = 2131231119;
        public static int nowRunning = 2131231139;
        public static int offlineBar = 2131231141;
        public static int passHint = 2131231169;
        public static int passwordForm = 2131231170;
        public static int pcMeta = 2131231174;
        public static int pcName = 2131231175;
        public static int pcPick = 2131231176;
        public static int pcStatus = 2131231177;
        public static int permCard = 2131231180;
        public static int phoneBoxes = 2131231181;
        public static int phoneCodeError = 2131231182;
        public static int phoneCountdown = 2131231183;
        public static int phoneForm = 2131231184;
        public static int phoneSentLine = 2131231185;
        public static int phoneStep2 = 2131231186;
        public static int phoneTestChip = 2131231187;
        public static int quotaPill = 2131231196;
        public static int scanMsg = 2131231212;
        public static int scanStep = 2131231213;
        public static int simpleBody = 2131231239;
        public static int simpleTitle = 2131231240;
        public static int spCancel = 2131231251;
        public static int spPassword = 2131231252;
        public static int spSave = 2131231253;
        public static int spSend = 2131231254;
        public static int spTarget = 2131231255;
        public static int thread = 2131231310;
        public static int updateCard = 2131231335;
        public static int updateProgress = 2131231336;
        public static int updateWhatsNew = 2131231337;
        public static int verifyStep = 2131231339;
        public static int waitLine = 2131231349;
    }

    public static final class layout {
        private layout() {}

        public static int activity_create = 2131427356;
        public static int activity_forgot = 2131427357;
        public static int activity_live = 2131427358;
        public static int activity_login = 2131427359;
        public static int activity_main = 2131427360;
        public static int activity_pc_detail = 2131427361;
        public static int activity_setup = 2131427362;
        public static int activity_simple_list = 2131427363;
        public static int dialog_secure_password = 2131427387;
        public static int fragment_chat = 2131427388;
        public static int fragment_list = 2131427389;
        public static int item_bubble = 2131427392;
        public static int item_command = 2131427393;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav = 2131558400;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131820574;
        public static int facebook_app_id = 2131820641;
        public static int fb_login_protocol_scheme = 2131820642;
    }

    public static final class style {
        private style() {}

        public static int MdButton = 2131886390;
        public static int MdButtonWhite = 2131886391;
        public static int Theme_JaldeTor = 2131886716;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132017152;
    }
}
