/*
 * Stores recordings under a "wfaudio" root, with one folder per case, assignment, user and step,
 * and encodes record metadata in folder and file names joined by "##". doCreateCompress builds
 * that path and creates the empty file, and fromCompressedFile parses the metadata back out of the
 * path. The bean queries pick folders by name prefix, drop empty, expired and unparseable files,
 * and sort the rest newest first. The expiry limit is loaded lazily from system configuration into
 * a static field shared by cleanup and queries, and a negative limit turns both off.
 */
package com.quarivo.borrower.activity.recordaudio.helpers;

import android.os.Environment;

import com.quarivo.QuariVoApplication;
import com.quarivo.borrower.activity.recordaudio.backend.FileRecordBean;
import com.quarivo.borrower.network.FileManager;
import com.quarivo.borrower.network.SysConfigRequestHelper;
import com.quarivo.dtovue.ParamAidRecordAudio;
import com.quarivo.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 录音文件的创建、解析、查询与过期清理
 */
public class RecordAudioFileManager{
    /**
     * Separator between name fields; a field that itself contains "##" would shift every later
     * index when fromCompressedFile splits the folder name.
     */
    public static final String SPLITER = "##";
    /**
     * Prefix shared by every folder of one case, assignment and user; caseId 10, assignId 3 and
     * userId 7 give "10_3##7##". The trailing separator lets callers append a step name or
     * category code and match folders with startsWith.
     */
    public static String buildUniqueFlag(ParamAidRecordAudio param){
        return param.caseId+ "_"+param.assignId+SPLITER+param.userId+SPLITER;
    }
    //目录名: caseId_assignId##userId##stepName##lenderName##userName##repayAmount##journalId
    public static String toSubdir(ParamAidRecordAudio param){
        // Field order must match the indices read back in fromCompressedFile. String concatenation
        // writes a null field as the text "null", and fromCompressedFile turns that back into null
        // only for journalId.
        return param.caseId+ "_"+param.assignId+ SPLITER
                +param.userId+SPLITER
                +param.stepName+SPLITER
                +param.lenderName+SPLITER
                +param.userName+SPLITER
                +RecordAudioHelper.replaceLineText(param.repayAmount)+SPLITER
                +param.journalId;
    }
    /**
     * Relative path handed to FileManager.newTempFile; the segment after "wfaudio/" is the folder
     * name that the bean queries later match on.
     */
    public static String toRootDir(ParamAidRecordAudio param){
        return "wfaudio/"+toSubdir(param);
    }








    public static String toCompressedFileName(ParamAidRecordAudio param){
    //文件名: c_当前时间##上门地址.mp3
        String leaf= "";
        leaf += FILE_COMPRESSED_PREFIX;
        // The timestamp sits before the first "##", and fromCompressedFile takes everything after
        // that first separator as the address, so the address may itself contain "##".
        leaf+=RecordAudioHelper.getNowTime();
        leaf +=SPLITER+RecordAudioHelper.replaceLineText(param.address);
        leaf+=FILE_SUFFIX;
        return leaf;
    }
    /**
     * Reverses toSubdir and toCompressedFileName using the file's absolute path. Returns null for
     * a null or missing file, and for any path whose pieces are missing, because every parse
     * exception is caught.
     */
    public static ParamAidRecordAudio fromCompressedFile(File file){
        ParamAidRecordAudio param = new ParamAidRecordAudio();
        if(null==file || !file.exists()){
            return null;
        }
        try{
            String absPath = file.getAbsolutePath();
            int index = absPath.indexOf("wfaudio");
            // Skips the seven letters of "wfaudio" plus the following slash. For
            // ".../wfaudio/10_3##7##2##L##U##A##J/c_T##addr.mp3", strs[0] is the folder name and
            // strs[1] is the file name.
            String subStr = absPath.substring(index+7+1);
            String[] strs = subStr.split("/");
            String folderName = strs[0];
            String fileName = strs[1];
            // Indices follow toSubdir's order: 0 is caseId_assignId, then userId, stepName,
            // lenderName, userName, repayAmount and journalId.
            param.caseId = folderName.split(SPLITER)[0].split("_")[0];
            param.assignId = folderName.split(SPLITER)[0].split("_")[1];
            param.userId = folderName.split(SPLITER)[1];
            param.stepName = folderName.split(SPLITER)[2];
            param.lenderName = folderName.split(SPLITER)[3];
            param.userName = folderName.split(SPLITER)[4];
            param.repayAmount = RecordAudioHelper.rebackLineText(folderName.split(SPLITER)[5]);
            param.journalId = folderName.split(SPLITER)[6];
            // toSubdir 把缺失的 journalId 写成了 "null"，还原为 null
            if("null".equals(param.journalId)){ param.journalId = null; }
            String effectFileName = fileName.substring(0,fileName.lastIndexOf(FILE_SUFFIX));
            // For "c_T##addr", the position of the first "##" plus 2 lands just past the
            // separator, which leaves "addr".
            param.address =  RecordAudioHelper.rebackLineText(effectFileName.substring(effectFileName.indexOf(SPLITER)+2));
        }catch(Exception e){
            return null;
        }
        return param;
    }
    /**
     * Lists this record's folder, or returns an empty list when the folder is absent. A non-empty
     * result comes from Arrays.asList, so callers cannot add or remove entries.
     */
    public static List<File> doQuery(ParamAidRecordAudio param){
        List<File> files =  new ArrayList<File>();
        File rootFolder = FileManager.getDir("wfaudio");
        File sub = new File(rootFolder,toSubdir(param));
        return sub.exists()? Arrays.asList(sub.listFiles()):files;
    }
    /**
     * Returns false for a null or missing file; otherwise returns File.delete's own result.
     */
    public static boolean doDelete(File file){
        if(null==file || !file.exists()){
            return false;
        }
        return file.delete();
    }
    /**
     * Returns null when external storage is not mounted, when space is short (after a toast) or
     * when creation throws. A file that already exists at the path is returned as it is.
     */
    public static File doCreateCompress(ParamAidRecordAudio param){
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return null;
        }
        if(FileManager.isSpaceNotEnough(1024L)){
            //提示存储空间不足
            CommonUtils.toast("存储空间不足,请先保留足够的空间再来使用");
            return null;
        }
        // Produces wfaudio/<toSubdir>/<toCompressedFileName>, the layout fromCompressedFile
        // expects to parse.
        File file = FileManager.newTempFile(toRootDir(param),toCompressedFileName(param));
        try {
            if(!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }


    /**
     * 文件过期时间，取自系统配置；小于0表示不处理
     */
    private static long EXPIRED_TIME;
    /**
     * Walks one level below the wfaudio root. Inside each folder it deletes files older than the
     * limit and then tries the folder itself; loose files directly under the root are aged the
     * same way.
     */
    public static void deleteExpiredFiles(){
        checkFileExpireTime();
        if(EXPIRED_TIME<0){
            return;
        }
        File rootFolder = FileManager.getDir("wfaudio");
        if(rootFolder==null||!rootFolder.exists()){
            return;
        }
        File[] subFolders = rootFolder.listFiles();
        if(subFolders==null || subFolders.length==0){
            return;
        }
        for(File subFolder : subFolders){
            if(subFolder==null||!subFolder.exists()){
                continue;
            }

            //子目录删除过期文件
            if(subFolder.isDirectory()){
                File[] subFolderAudios = subFolder.listFiles();
                for(File audioFile : subFolderAudios){
                    if(audioFile==null || !audioFile.exists()){
                        continue;
                    }
                    //子目录中的文件
                    long fileLastModify = audioFile.lastModified();
                    // Age in milliseconds. A file modified 3 days ago, checked against a 2-day
                    // limit of 172800000, gives a diff of 259200000 and is deleted.
                    long diff = (System.currentTimeMillis()-fileLastModify);
                    try{
                        if(diff > EXPIRED_TIME){
                            audioFile.delete();
                        }
                    }catch(Exception e){e.printStackTrace();}
                }
                //子目录本身
                long fileLastModify = subFolder.lastModified();
                long diff = (System.currentTimeMillis()-fileLastModify);
                try{
                    if(diff > EXPIRED_TIME){
                        subFolder.delete();//只有目录为空时才能删除
                    }
                }catch(Exception e){e.printStackTrace();}
            }else{
                //目录根下直接文件
                long fileLastModify = subFolder.lastModified();
                long diff = (System.currentTimeMillis()-fileLastModify);
                try{
                    if(diff > EXPIRED_TIME){
                        subFolder.delete();
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        }
    }
    /**
     * Loads the limit only while the field holds 0. A configured 0 therefore causes a fresh lookup
     * on every call, while positive and negative values stay cached for the process.
     */
    private static void checkFileExpireTime(){
        if(EXPIRED_TIME==0){
            EXPIRED_TIME = SysConfigRequestHelper.getFileExpiredTime(QuariVoApplication.me());
        }
    }
    public static final String FILE_COMPRESSED_PREFIX = "c_";
    public static final String FILE_SUFFIX = ".mp3";
    /**
     * Lists one folder and keeps files that are non-empty, younger than the limit and parseable by
     * fromCompressedFile. Each kept file is wrapped with its parsed metadata and duration, and a
     * negative limit gives an empty list.
     */
    private static List<FileRecordBean> doQueryBeans(File rootFile){
        List<FileRecordBean> beans = new ArrayList<FileRecordBean>();
        if(rootFile==null||!rootFile.exists()){
            return beans;
        }
        checkFileExpireTime();
        if(EXPIRED_TIME<0){
            return beans;
        }
        File[] subFiles = rootFile.listFiles();

        File subFile;
        long fileLastModify;
        long diff;
        ParamAidRecordAudio param;
        FileRecordBean bean;
        for(int i=0;i<subFiles.length;i++){
            subFile = subFiles[i];
            if(subFile==null || !subFile.exists() || subFile.length()<=0){
                continue;
            }
            fileLastModify = subFile.lastModified();
            diff = (System.currentTimeMillis()-fileLastModify);
            // Uses >= while deleteExpiredFiles uses >, so a file exactly at the limit is hidden
            // here but not yet deleted.
            if(diff>=EXPIRED_TIME){
                continue;
            }
            param = fromCompressedFile(subFile);
            if(param==null){continue;}
            bean = new FileRecordBean();
            bean.setFile(subFile);
            bean.setParam(param);
            bean.setDuration(FileRecordBean.getDuration(subFile));
            beans.add(bean);
        }

        return beans;
    }

    /**
     * 查询当前案件下拜访类录音（强制、非强制及补充录音），按修改时间倒序
     * @return 录音列表
     */
    public static List<FileRecordBean> doQueryBeansBaifang(ParamAidRecordAudio param){
        List<FileRecordBean> beans = new ArrayList<FileRecordBean>();
        if(param==null){//参数为空
            return beans;
        }
        File rootFolder = FileManager.getDir("wfaudio");
        if(rootFolder==null||!rootFolder.exists()){
            return beans;
        }
        File[] subFolders = rootFolder.listFiles();
        if(subFolders==null || subFolders.length==0){
            return beans;
        }
        List<File> targetFolders = new ArrayList<File>();
        File eachSubFolder;
        String name;

        // Folders are matched on flag plus a category code. "10_3##7##" plus "2" matches a folder
        // whose stepName field starts with "2". Each check below adds the folder on its own.
        String flag = buildUniqueFlag(param);
        // The current category comes from RecordAudioFragmentHelper's static state, so it must be
        // set before querying. Only the supplementary on-site category also pulls in supplementary
        // folders.
        EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        String flag_supply =null;
        if(EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN==enumRecordAudioAidType){
            // In that category, folders whose name continues with the caller's stepName, "_" and
            // the visit step type are included as well.
            flag_supply = param.stepName+("_"+EnumRecordAudioStepName.STEP_RECORD_BAIFANG.getType());
        }
        String targetName_force_baifang = EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG.getType();
        String targetName_force_baifang_ending = EnumRecordAudioAidType.TYPE_FORCE_RECORD_BAIFANG_ENDING.getType();
        String targetName_option_baifang = EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG.getType();
        String targetName_option_baifang_ending = EnumRecordAudioAidType.TYPE_OPTION_RECORD_BAIFANG_ENDING.getType();
        for(int i=0;i<subFolders.length;i++){
            eachSubFolder = subFolders[i];
            if(eachSubFolder==null || !eachSubFolder.exists()){
                continue;
            }
            name = eachSubFolder.getName();

            if(flag_supply!=null){//补充录音
                if(name.startsWith(flag+flag_supply)){
                    targetFolders.add(eachSubFolder);
                }
            }
            //强制录音
            if(name.startsWith(flag+targetName_force_baifang)){
                targetFolders.add(eachSubFolder);
            }
            if(name.startsWith(flag+targetName_force_baifang_ending)){
                targetFolders.add(eachSubFolder);
            }

            //非强制拜访录音
            if(name.startsWith(flag+targetName_option_baifang)){
                targetFolders.add(eachSubFolder);
            }
            if(name.startsWith(flag+targetName_option_baifang_ending)){
                targetFolders.add(eachSubFolder);
            }
        }

        // Merges the filtered files of every matched folder before sorting.
        for(File targetFolder : targetFolders){
            beans.addAll(doQueryBeans(targetFolder));
        }
        //按修改时间倒序
        Collections.sort(beans, new Comparator<FileRecordBean>() {
            @Override
            public int compare(FileRecordBean o1, FileRecordBean o2) {
                long o1_last = o1.getFile().lastModified();
                long o2_last = o2.getFile().lastModified();
                if(o1_last>o2_last){
                    return -1;
                }else if(o1_last==o2_last){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
        return beans;
    }
    /**
     * Works like doQueryBeansBaifang but matches only the forced on-site code "1". In the
     * supplementary on-site category it also matches the on-site step suffix.
     */
    public static List<FileRecordBean> doQueryBeansShangmen(ParamAidRecordAudio param){
        List<FileRecordBean> beans = new ArrayList<FileRecordBean>();
        if(param==null){//参数为空
            return beans;
        }
        File rootFolder = FileManager.getDir("wfaudio");
        if(rootFolder==null||!rootFolder.exists()){
            return beans;
        }
        File[] subFolders = rootFolder.listFiles();
        if(subFolders==null || subFolders.length==0){
            return beans;
        }
        List<File> targetFolders = new ArrayList<File>();
        File eachSubFolder;
        String name;

        String flag = buildUniqueFlag(param);
        EnumRecordAudioAidType enumRecordAudioAidType = RecordAudioFragmentHelper.getEnumRecordAudioAidType();
        String flag_supply =null;
        if(EnumRecordAudioAidType.TYPE_SUPPLYMENT_RECORD_SHANGMEN==enumRecordAudioAidType){
            flag_supply = param.stepName+("_"+EnumRecordAudioStepName.STEP_RECORD_SHANGMEN.getType());
        }
        String targetName_force_shangmen = EnumRecordAudioAidType.TYPE_FORCE_RECORD_SHANGMEN.getType();
        for(int i=0;i<subFolders.length;i++){
            eachSubFolder = subFolders[i];
            if(eachSubFolder==null || !eachSubFolder.exists()){
                continue;
            }
            name = eachSubFolder.getName();
            //补充录音 -- 上门录音
            if(flag_supply!=null){
                if(name.startsWith(flag+flag_supply)){
                    targetFolders.add(eachSubFolder);
                }
            }
            //强制录音 -- 上门录音
            if(name.startsWith(flag+targetName_force_shangmen)){
                targetFolders.add(eachSubFolder);
            }
        }

        for(File targetFolder : targetFolders){
            beans.addAll(doQueryBeans(targetFolder));
        }
        //按修改时间倒序
        Collections.sort(beans, new Comparator<FileRecordBean>() {
            @Override
            public int compare(FileRecordBean o1, FileRecordBean o2) {
                long o1_last = o1.getFile().lastModified();
                long o2_last = o2.getFile().lastModified();
                if(o1_last>o2_last){
                    return -1;
                }else if(o1_last==o2_last){
                    return 0;
                }else{
                    return 1;
                }
            }
        });
        return beans;
    }
}
