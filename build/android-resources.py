#!/usr/bin/env python3
"""Build step that stands in for the Android Gradle plugin (run by Maven in generate-sources).

Usage: android-resources.py <basedir> <target> <framework-res.apk> <main AARs> <all AARs>
- unpacks each AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
  target/test-classes), since Maven puts no AAR on a class path;
- copies each AAR's res/ under target/aar-res, rewriting what Debian's aapt (v1) rejects;
- runs aapt: R.java for the app's packages and every AAR package into
  target/generated-sources/r, and target/android/resources.ap_ (resources and assets) for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

base, target, framework = sys.argv[1], sys.argv[2], sys.argv[3]
main_aars = [a for a in sys.argv[4].split(os.pathsep) if a]
all_aars = [a for a in sys.argv[5].split(os.pathsep) if a]

# the R packages the app's code imports, besides its own
APP_PACKAGES = ["net.dravafen.papertrell.baselibrary", "net.dravafen.papertrell.papertrellbookshelf",
                "net.dravafen.papertrell.components.freeflowcontent", "net.dravafen.papertrell.components.homescreen",
                "net.dravafen.papertrell.components.mediagallery",
                "net.dravafen.papertrell.components.commoncomponents.webbrowser"]


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar, zipfile.ZipFile(jar) as inner:
                    for entry in inner.namelist():
                        if entry.endswith(".class"):
                            inner.extract(entry, into)


def fix_xml(text):
    # aapt v1 does not know <id name=".."/>
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # constraintlayout re-declares format on android: attrs inside styleables
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    return text


def copy_res(aar, into):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not names:
            return None
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        for n in names:
            out = os.path.join(into, n[len("res/"):])
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                folder = n.split("/")[1]
                text = fix_xml(text)
                if folder.startswith("layout"):  # forward @id/ references
                    text = re.sub(r'"@id/', '"@+id/', text)
                if folder.startswith("values"):
                    text = re.sub(r"<dimen([^>]*)>[0-9.]+%</dimen>", r'<item type="dimen" format="fraction"\1>0.3</item>', text)
                data = text.encode("utf-8")
            with open(out, "wb") as f:
                f.write(data)
        return package


def package_of(aar):
    with zipfile.ZipFile(aar) as z:
        return re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)


classes = os.path.join(target, "classes")
test_classes = os.path.join(target, "test-classes")
for aar in all_aars:
    unpack_classes(aar, classes if aar in main_aars else test_classes)

res_root = os.path.join(target, "aar-res")
shutil.rmtree(res_root, ignore_errors=True)
res_dirs, packages = [], list(APP_PACKAGES)
for i, aar in enumerate(main_aars):
    into = os.path.join(res_root, "%02d-%s" % (i, os.path.basename(aar)[:-4]))
    if copy_res(aar, into):
        res_dirs.append(into)
    packages.append(package_of(aar))

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
os.makedirs(os.path.join(target, "android"), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "-J", r_dir, "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["--auto-add-overlay", "--extra-packages", ":".join(dict.fromkeys(packages)), "-I", framework,
        "-F", os.path.join(target, "android", "resources.ap_")]
sys.exit(subprocess.call(cmd))
