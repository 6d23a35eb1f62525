/*
 * Finds model packages (.lpk or .bpk zip files) in the app's files directory and reads each one's
 * "config.mlve" manifest into a PkgInfo. It merges them with a catalogue parsed from JSON by
 * parseConfig into one list, where each entry is marked as installed, needing an update, or
 * available to download. The singleton holds two pieces of state: the parsed config and the
 * results of the last scan. Every call to hasLocalPackages or getPackageList rescans the disk, so
 * the results always match the current files. Static helpers delete a package or move package
 * files between directories.
 */
package com.dalvino.live2d.manager;

import com.dalvino.live2d.entity.JsonPkgEntity;
import com.dalvino.live2d.util.FileLoader;
import com.dalvino.live2d.util.ModelManifest;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class FilePkgManager {
   private static final String TAG = "FilePkgManager";
   private static FilePkgManager instance;
   private static Object LOCK = new Object();
   /**
    * Null until parseConfig runs; while it is null, getPackageList returns only the local
    * packages.
    */
   private JsonPkgEntity config;
   /**
    * Rebuilt from scratch on each scan; null before the first hasLocalPackages or getPackageList
    * call.
    */
   private ArrayList<JsonPkgEntity.PkgInfo> localPackages;

   public static FilePkgManager getInstance() {
      if(instance == null) {
         synchronized(LOCK) {
            instance = new FilePkgManager();
         }
      }

      return instance;
   }

   /**
    * Replaces any earlier config. Malformed JSON makes Gson throw, and the old config stays in
    * place.
    */
   public final void parseConfig(String json) {
      this.config = new Gson().fromJson(json, JsonPkgEntity.class);
   }

   /**
    * Counts only package files whose manifest could be read, so a damaged zip does not make this
    * true.
    */
   public final boolean hasLocalPackages() {
      this.scanLocalPackages();
      boolean hasPackages;
      if(this.localPackages.size() > 0) {
         hasPackages = true;
      } else {
         hasPackages = false;
      }

      return hasPackages;
   }

   public static void deletePackage(String fileName) {
      // The name is resolved against the files directory; a missing file is a no-op.
      File file = new File(FileLoader.getFilesDirectory(), fileName);
      if(file.exists()) {
         file.delete();
      }
   }

   public static boolean canMovePackages(File source, File target) {
      boolean allowed;
      // A null source or target gives false, and so does a target that does not exist.
      if(source != null && source.exists() && source.canRead() && source.canWrite() && target != null && target.exists() && target.canWrite() && target.canWrite()) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   /**
    * Moves only the package files, by copying each one and then deleting the source; other files
    * stay where they are.
    */
   public static void movePackages(File source, File target) {
      if(source.exists() && source.canRead() && target.exists() && target.canWrite()) {
         File[] files = source.listFiles();

         for(int index = 0; index < files.length; ++index) {
            String name = files[index].getName();
            if(name.endsWith(".bpk") || name.endsWith(".lpk")) {
               File destination = new File(target, name);

               try {
                  FileLoader.copyFile(files[index], destination);
                  // This runs only after copyFile returns, so an IOException skips the delete and
                  // keeps the source file.
                  files[index].delete();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

   }

   private void scanLocalPackages() {
      // A fresh list, so an unreadable or missing directory leaves it empty rather than stale.
      this.localPackages = new ArrayList<>();
      File directory = FileLoader.getFilesDirectory();
      if(directory != null && directory.exists() && directory.canRead()) {
         File[] files = directory.listFiles();

         for(int index = 0; index < files.length; ++index) {
            boolean isPackage;
            // Directories and files with other extensions are skipped.
            if(files[index].isFile() && (files[index].getName().endsWith(".lpk") || files[index].getName().endsWith(".bpk"))) {
               isPackage = true;
            } else {
               isPackage = false;
            }

            if(isPackage) {
               JsonPkgEntity.PkgInfo info = readPkgInfo(files[index]);
               // A null result, meaning no manifest entry or an unreadable zip, leaves the file
               // out of the list.
               if(info != null) {
                  this.localPackages.add(info);
               }
            }
         }
      }

   }

   /**
    * The list starts with the local packages in scan order, so list index localIndex is the same
    * package as localPackages index localIndex. STATE_NORMAL means the same version is installed,
    * STATE_UPDATE a different version, and STATE_DOWNLOAD not installed (appended at the end).
    * Config entries are changed in place.
    */
   public final ArrayList<JsonPkgEntity.PkgInfo> getPackageList() {
      this.scanLocalPackages();
      ArrayList<JsonPkgEntity.PkgInfo> list = new ArrayList<>();
      list.addAll(this.localPackages);
      if(this.config != null && this.config.packages != null) {
         int index = 0;

         while(true) {
            if(index >= this.config.packages.size()) {
               break;
            }

            JsonPkgEntity.PkgInfo info = this.config.packages.get(index);
            boolean found = false;

            // Only the first local package with a matching id is used. If two config entries share
            // an id, both write the same slot and the later one wins.
            for(int localIndex = 0; localIndex < this.localPackages.size(); ++localIndex) {
               if(info.id.equals(this.localPackages.get(localIndex).id)) {
                  // Any version difference, older or newer, gives STATE_UPDATE.
                  if(info.version.compareTo(this.localPackages.get(localIndex).version) == 0) {
                     info.state = JsonPkgEntity.PkgInfo.STATE_NORMAL;
                  } else {
                     info.state = JsonPkgEntity.PkgInfo.STATE_UPDATE;
                  }

                  // The download URL is built from the config entry's fileName, for installed
                  // packages as well as missing ones.
                  info.url = "http://packages.example/pkg/" + info.fileName;
                  found = true;
                  // The config entry takes the local one's place, so it keeps its index. For
                  // example, local [a 1.0] with config [a 1.1, b 2.0] gives [a as STATE_UPDATE, b
                  // as STATE_DOWNLOAD].
                  list.set(localIndex, info);
                  break;
               }
            }

            if(!found) {
               info.state = JsonPkgEntity.PkgInfo.STATE_DOWNLOAD;
               info.url = "http://packages.example/pkg/" + info.fileName;
               list.add(info);
            }

            ++index;
         }
      }

      return list;
   }

   /**
    * Returns null when the zip has no "config.mlve" entry or cannot be opened or read.
    */
   private static JsonPkgEntity.PkgInfo readPkgInfo(File file) {
      JsonPkgEntity.PkgInfo info;
      // The zip is closed however the read ends, a damaged entry included.
      try (ZipFile zipFile = new ZipFile(file)) {
         ZipEntry entry = zipFile.getEntry("config.mlve");
         if(entry != null) {
            InputStream stream = zipFile.getInputStream(entry);
            info = new JsonPkgEntity.PkgInfo();
            ModelManifest manifest = new ModelManifest(stream);
            info.id = manifest.getId();
            info.name = manifest.getName();
            info.version = manifest.getVersion();
            info.appVersion = manifest.getAppVersion();
            info.desc = info.name;
            info.state = JsonPkgEntity.PkgInfo.STATE_NORMAL;
            info.fileName = file.getName();
            // Size in megabytes with one decimal, formatted in the default locale: 1572864 bytes
            // gives 1536 KB, then 1.5, so "1.5M".
            info.fileSize = String.format("%.1fM", Float.valueOf(file.length() / 1024.0F / 1024.0F));
         } else {
            info = null;
         }
      } catch (ZipException e) {
         info = null;
      } catch (IOException e) {
         info = null;
      }

      return info;
   }

   private static JsonPkgEntity.PkgInfo readPkgInfo(InputStream stream) {
      JsonPkgEntity.PkgInfo info = new JsonPkgEntity.PkgInfo();
      ModelManifest manifest = new ModelManifest(stream);
      info.id = manifest.getId();
      info.name = manifest.getName();
      info.version = manifest.getVersion();
      info.appVersion = manifest.getAppVersion();
      info.desc = info.name;
      info.state = JsonPkgEntity.PkgInfo.STATE_NORMAL;
      return info;
   }
}
