#!/usr/bin/env python3
"""Build step run by Maven (generate-sources).

Unpacks every AAR that Maven copied to target/aars: its classes go onto the class path
(target/classes), its res/ is rewritten into the form Debian's aapt v1 accepts. Then aapt compiles
src/main/res with the libraries' res against the framework into target/resources.apk (what
Robolectric loads) and writes the libraries' R classes to target/generated-sources/r. The app's own
committed R classes (com.jaldetor, androidx.recyclerview) are kept: aapt's copies are dropped.
"""
import os
import re
import shutil
import subprocess
import zipfile

TARGET = "target"
AARS = os.path.join(TARGET, "aars")
RES_OUT = os.path.join(TARGET, "aar-res")
R_OUT = os.path.join(TARGET, "generated-sources", "r")
CLASSES = os.path.join(TARGET, "classes")
APK = os.path.join(TARGET, "resources.apk")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COMMITTED_R = ["com/jaldetor/R.java", "androidx/recyclerview/R.java"]


def unpack_classes(aar, dest):
    for name in aar.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            with zipfile.ZipFile(aar.open(name)) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class"):
                        jar.extract(entry, dest)


def manifest_package(aar):
    text = aar.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', text).group(1)


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r"<attr name=\"android:lStar\"\s*/>", "", text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            tag = a.group(0)
            if name.startswith("android:"):
                tag = re.sub(r'\s+format="[^"]*"', "", tag)
            if name in seen and tag.endswith("/>"):
                return ""
            seen.add(name)
            return tag

        return re.sub(r"<attr\b[^>]*>", attr, m.group(0))

    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", styleable, text, flags=re.S)


def rewrite_any(text, macros):
    text = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
    return text


def copy_res(src, dest):
    macros = {}
    for root, _, files in os.walk(src):
        for f in files:
            if f.endswith(".xml"):
                with open(os.path.join(root, f), encoding="utf-8") as fh:
                    for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", fh.read()):
                        macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        if api_level(folder) >= 30:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dest, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding="utf-8") as fh:
                text = fh.read()
            if folder.startswith("values"):
                text = rewrite_values(text)
            else:
                text = re.sub(r"\"@id/", "\"@+id/", text)
            with open(d, "w", encoding="utf-8") as fh:
                fh.write(rewrite_any(text, macros))


def up_to_date():
    if not os.path.exists(APK) or not os.path.isdir(R_OUT):
        return False
    inputs = [__file__, "src/main/AndroidManifest.xml", AARS]
    for root, _, files in os.walk("src/main/res"):
        inputs += [os.path.join(root, f) for f in files]
    return all(os.path.getmtime(f) < os.path.getmtime(APK) for f in inputs)


def main():
    if up_to_date():
        return
    for d in (RES_OUT, R_OUT):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    packages, res_dirs = [], []
    for name in sorted(os.listdir(AARS)):
        with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
            unpack_classes(aar, CLASSES)
            packages.append(manifest_package(aar))
            if any(n.startswith("res/") and not n.endswith("/") for n in aar.namelist()):
                raw = os.path.join(TARGET, "aar-raw", name)
                shutil.rmtree(raw, ignore_errors=True)
                aar.extractall(raw, [n for n in aar.namelist() if n.startswith("res/")])
                dest = os.path.join(RES_OUT, name)
                copy_res(os.path.join(raw, "res"), dest)
                res_dirs.append(dest)
    os.makedirs(R_OUT, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", "src/main/res"]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-F", APK, "-J", R_OUT, "--extra-packages",
            ":".join(p for p in dict.fromkeys(packages) if p != "com.jaldetor")]
    subprocess.run(cmd, check=True)
    for r in COMMITTED_R:
        os.remove(os.path.join(R_OUT, r))
    # core reads ColorStateListItem_android_lStar, an attr that API 29's framework lacks; its
    # app-namespace twin lStar stands in for it.
    core_r = os.path.join(R_OUT, "androidx/core/R.java")
    with open(core_r, encoding="utf-8") as fh:
        text = fh.read()
    idx = re.search(r"int ColorStateListItem_lStar = (\d+);", text).group(1)
    text = text.replace("public static final class styleable {",
                        "public static final class styleable {\n        public static int ColorStateListItem_android_lStar = %s;" % idx, 1)
    with open(core_r, "w", encoding="utf-8") as fh:
        fh.write(text)


if __name__ == "__main__":
    main()
