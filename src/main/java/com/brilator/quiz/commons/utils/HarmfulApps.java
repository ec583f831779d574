/*
 * Finds which installed applications have a package name on a hard-coded list. getHarmFullApps
 * builds the list, and getHarmfulInstalledApp asks the PackageManager for installed applications
 * and keeps those whose packageName equals an entry. Nothing is cached, so each check reflects
 * what is installed at that moment.
 */
package com.brilator.quiz.commons.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HarmfulApps {


    /**
     * Returns a new ArrayList on every call, so a caller may add or remove names without affecting
     * later calls. Entries are whole package names compared with String.equals, so case matters:
     * an entry with capital letters matches only a package spelled the same way, and prefixes or
     * patterns are not supported.
     */
    public static ArrayList<String> getHarmFullApps(){
        ArrayList<String> harmFullAppsList = new ArrayList<>();
        // To cover another package, add its full name anywhere in this sequence. Order does not
        // matter, and a duplicate is harmless because matching only asks whether a name is
        // present.
        harmFullAppsList.add("videoeditor.videorecorder.screenrecorder");
        harmFullAppsList.add("com.kimcy929.screenrecorder");
        harmFullAppsList.add("com.hecorat.screenrecorder.free");
        harmFullAppsList.add("com.ezscreenrecorder");
        harmFullAppsList.add("screenrecorder.recorder.editor");
        harmFullAppsList.add("com.rsupport.mvagent");
        harmFullAppsList.add("screen.recorder");
        harmFullAppsList.add("com.rec.screen");
        harmFullAppsList.add("com.blogspot.byterevapps.lollipopscreenrecorder");
        harmFullAppsList.add("com.screenrecorder.recorder.editor");
        harmFullAppsList.add("com.nll.screenrecorder");
        harmFullAppsList.add("mobi.charmer.myscreenrecorder");
        harmFullAppsList.add("com.rsupport.mobizen.lg");
        harmFullAppsList.add("com.rsupport.mobizen.sec");
        harmFullAppsList.add("screenrecorder.videorecorder.recordscreen.irecorder");
        harmFullAppsList.add("com.tianxingjian.screenshot");
        harmFullAppsList.add("com.mobi.screenrecorder.durecorder");
        harmFullAppsList.add("com.drivergenius.screenrecorder");
        harmFullAppsList.add("com.jb.screenrecorder.screen.record.video");
        harmFullAppsList.add("com.screenvideorecorder.livestreamfb");
        harmFullAppsList.add("com.apowersoft.screenrecord");
        harmFullAppsList.add("com.screenrecorder.recrecorder.liverecorder.recorderdu.videorecorder");
        harmFullAppsList.add("com.screenshot.REC.screen.recorder.free.durecorder");
        harmFullAppsList.add("com.screenrecorder.recorder.audio.videoeditor");
        harmFullAppsList.add("com.recordyourscreen.screenvideo.recnoroot");
        harmFullAppsList.add("com.vnnewsolutions.screenrecorder");
        harmFullAppsList.add("com.screenrecorder.hdvideorecorder.videoeditor");
        harmFullAppsList.add("com.tuanfadbg.assistivetouchscreenrecorder");
        harmFullAppsList.add("com.recorder.screenrecorder.capture");
        harmFullAppsList.add("com.spectrl.rec");
        harmFullAppsList.add("dev.nick.app.screencast");
        harmFullAppsList.add("us.screen.recorder");
        harmFullAppsList.add("mogalsvilla.screenrecorder.screenshot");
        harmFullAppsList.add("com.photovideoapp.screenrecorder.free.recorder");
        harmFullAppsList.add("us.rec.screen");
        harmFullAppsList.add("com.rivulus.screenrecording");
        harmFullAppsList.add("mobisocial.arcade");
        harmFullAppsList.add("screenrecorder.recorder.editor.lite");
        harmFullAppsList.add("com.mobeyoapps.screenrecorder");
        harmFullAppsList.add("com.screen.recorder.tio");
        harmFullAppsList.add("com.avenue.screenrecorder");
        harmFullAppsList.add("com.screenrecorder.recordingvideo.supervideoeditor");
        harmFullAppsList.add("com.littlea.ezscreencorder");
        harmFullAppsList.add("com.tools.screenshot");
        harmFullAppsList.add("inc.madmax.screencast");
        harmFullAppsList.add("com.orpheusdroid.screenrecorder");
        harmFullAppsList.add("com.REC.recscreen.screenrecorder.gamescreenrecorder");
        harmFullAppsList.add("com.matari.screen.recorder");
        harmFullAppsList.add("com.powerapp.screenrecorder.video.recorder");
        harmFullAppsList.add("com.vdg.hdscreenrecorder");
        harmFullAppsList.add("independenceday.screen.recorder.videoeditor");
        harmFullAppsList.add("com.kts.screenrecorder");
        harmFullAppsList.add("com.fragileheart.screenrecorder");
        harmFullAppsList.add("com.afollestad.mnmlscreenrecord");
        harmFullAppsList.add("com.idea.screenshot");
        harmFullAppsList.add("com.screenrecorder.videorecorder.smartrecorder");
        harmFullAppsList.add( "com.kitasoft.screenrec");
        harmFullAppsList.add( "com.videorecorder.screenrecorder.videoeditor");
        harmFullAppsList.add( "com.screen.recorder.videoeditor");
        harmFullAppsList.add( "com.screenrecorder.screencapture.videoeditor");
        harmFullAppsList.add( "recordscreen.screenrecorder.com.screenrecorder");
        harmFullAppsList.add( "com.hiddenapps.hiddenscreenrecoder");
        harmFullAppsList.add( "com.screen.recorder.screenrecorder");
        harmFullAppsList.add( "compdom.screenshot");
        harmFullAppsList.add( "easytouch.assistivetouch.assistivetouch.phimhomeao");
        harmFullAppsList.add( "com.toolapppro.screenrecorder");
        harmFullAppsList.add( "screen.capture.video.screenrecorder");
        harmFullAppsList.add( "com.smart.tools.screen.recorder");
        harmFullAppsList.add( "com.REC.screenrecorder.screen.recording");
        harmFullAppsList.add( "com.unitech.screen.recorder.video.screenrecorder.editor");
        harmFullAppsList.add( "com.codetho.screenrecorder");
        harmFullAppsList.add( "com.ultra.screenrecorder");
        harmFullAppsList.add( "com.recorder.screenrecorder");
        harmFullAppsList.add( "com.enjv.screen.recorder.capture");
        harmFullAppsList.add( "com.screenrecorder.videoeditor.gamesrecorder");
        harmFullAppsList.add( "com.bs.editor.screenrecorder.mp4");
        harmFullAppsList.add( "com.recorder.screen.recordingapp.editor");
        harmFullAppsList.add( "com.aloke.screenrecorder.plus");
        harmFullAppsList.add( "com.osmino.screenrecorder");
        harmFullAppsList.add( "com.lma.screenrecorder");
        harmFullAppsList.add( "capstone.technology.screenrecorder");
        harmFullAppsList.add( "com.fenix.videoeditor.screenrecorder");
        harmFullAppsList.add( "com.nadigapp.screenrecorder");
        harmFullAppsList.add( "com.mobzapp.recme.free");
        harmFullAppsList.add( "com.vinzahosue.recorder.screenrecorder.capture");
        harmFullAppsList.add( "roxanne.screen.recorder");
        harmFullAppsList.add( "com.ximisoft.screenrecorder");
        harmFullAppsList.add( "iscon.dev.screenrecorder");
        harmFullAppsList.add( "com.shubantech.screenrecorder_noroot");
        harmFullAppsList.add( "com.icecreampapps.screenrecorder");
        harmFullAppsList.add( "com.capturerecorder.receditor.screenrecorder");
        harmFullAppsList.add( "com.screenrecorder.livestreaming.videoeditor");
        harmFullAppsList.add( "com.lt.screenrecorder");
        harmFullAppsList.add( "com.screenrecoder.prostream");
        harmFullAppsList.add( "com.smart.screenrecorder.screenshotrecording");
        harmFullAppsList.add( "com.aloke.screenrecorder.pro");
        harmFullAppsList.add( "com.studio.ex.screen.recorder");
        harmFullAppsList.add( "com.beyondsw.touchmaster");
        harmFullAppsList.add( "com.jzz.screenrecoder.audio.video.capture.no.root");
        harmFullAppsList.add( "com.martix.screenrecorder_noroot.free");
        harmFullAppsList.add( "com.hdfre.hdscreenrecorder.capture.recorder");
        harmFullAppsList.add( "ovatic.info.screenrecorder");
        harmFullAppsList.add( "info.dodata.screenrecorder");
        harmFullAppsList.add( "com.appslounge.mobilesreenrecorder.hdscreenrecording");
        harmFullAppsList.add( "com.screenrecorderhd");
        harmFullAppsList.add( "com.coolncoolapps.easyvideorecorder");
        harmFullAppsList.add( "com.i.video.recorder");
        harmFullAppsList.add( "tr.com.mobinova.screenrecorder");
        harmFullAppsList.add( "com.nicevideo.screen.recorder");
        harmFullAppsList.add( "latest.hdscreenrecordernew");
        harmFullAppsList.add( "com.brandishapps.screenrecorderwithaudio.screenshot");
        harmFullAppsList.add( "com.kidspi.recorder.live");
        harmFullAppsList.add( "com.mobile.screen.recorder.ultra.hd.video.recorder");
        harmFullAppsList.add( "screen.recorder.record.screen.video.recorder");
        harmFullAppsList.add( "com.durecord.recorde");
        harmFullAppsList.add( "com.kts.draw");
        harmFullAppsList.add( "gsc.gamerecorder.capture");
        harmFullAppsList.add( "com.BitShotInc.RECScreenRecorder");
        harmFullAppsList.add( "com.zerosevenappszone.screen.video.sound.recorder");
        harmFullAppsList.add( "com.it.screenrecorder");
        harmFullAppsList.add( "com.ideafixproduction.screenr");
        harmFullAppsList.add( "com.shepardzone.screenrecoderhds");
        harmFullAppsList.add( "com.beginda.captureandrecord");
        harmFullAppsList.add( "com.livideo.screenrec");
        harmFullAppsList.add( "hata.mobizen.screen.recorder");
        harmFullAppsList.add( "com.turtleslab.recorder.live");
        harmFullAppsList.add( "com.screen.recorder.take.screen.shot.onphone.app");
        harmFullAppsList.add( "com.pixleitc.cam");
        harmFullAppsList.add( "com.radiant.videocallrecorder");
        harmFullAppsList.add( "com.caller.screenrecorder");
        harmFullAppsList.add( "newyearapps.screenrecorder.screencapture.screenshot.ss");
        harmFullAppsList.add( "com.ClickArt.ScreenRecorder");
        harmFullAppsList.add( "id.xcoder.screenrecorder");
        harmFullAppsList.add( "com.screeclibinvokehw");
        harmFullAppsList.add( "com.record.hd.screen.recorder.screenshot");
        harmFullAppsList.add( "com.SelfiePicsGroup.ScreenRecorder");
        harmFullAppsList.add( "com.liof.screenrecfree");
        harmFullAppsList.add( "com.appsdata.screenrecorder");
        harmFullAppsList.add( "com.dewmobile.kuaiya.recorder");
        harmFullAppsList.add( "videotool.hdscreenrecorder");
        harmFullAppsList.add( "com.magical.screenrecorder");
        harmFullAppsList.add( "com.kb.screen.recorder.live.savescreen");
        harmFullAppsList.add( "com.screenshot.screencapture.screenrecorder");
        harmFullAppsList.add( "com.parval.screenrecording");
        harmFullAppsList.add( "com.editor.screenrecorder");
        harmFullAppsList.add( "valentinevideo.secretvideorecorder");
        harmFullAppsList.add( "com.extrastudios.screenrecorder");
        harmFullAppsList.add( "com.masfre.masterscreenrecorder.capture.recorder");
        harmFullAppsList.add( "com.kidspi.capture.live");

        return harmFullAppsList;
    }




    /**
     * Returns an empty list rather than null when nothing matches or when the query throws.
     */
    public static List<ApplicationInfo> getHarmfulInstalledApp(Context ctx){
        PackageManager pm = ctx.getPackageManager();
        List<ApplicationInfo> packageList = new ArrayList<>();
        try {

            // Rebuilt on every call, and contains scans it from the start for each installed
            // application.
            ArrayList<String> harmFullAppsList = getHarmFullApps();


            // GET_META_DATA makes each ApplicationInfo carry its manifest meta-data bundle, but
            // only packageName is read here. The platform returns only the applications this app
            // is permitted to see.
            List<ApplicationInfo> l = pm.getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo pi : l) {
                // Matching is on the package name alone, so any application installed under a
                // listed name is reported.
                if(harmFullAppsList.contains(pi.packageName)){
                    packageList.add(pi);
                }
            }
         }
        catch (Exception e) {
            e.printStackTrace();

        }


        return packageList;
        
        
    }




}
