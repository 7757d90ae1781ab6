#!/usr/bin/env python3
"""Unpacks the AARs that Maven lists (target/aars.txt) and runs Debian's aapt on them.

Each AAR's classes.jar and libs/*.jar go into target/classes (test-scope AARs into
target/test-classes); its res/ is copied, with the three forms aapt v1 can't read rewritten, and
given to aapt with the app's own res. aapt writes R for the app and every library package, and the
resources APK that Robolectric loads.
"""
import os, re, shutil, subprocess, sys, zipfile

target = sys.argv[1]
base = os.path.dirname(target)
framework = '/usr/share/android-framework-res/framework-res.apk'


def unjar(data, into):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if not entry.endswith('/') and not entry.startswith('META-INF/'):
                jar.extract(entry, into)


def fix_res(folder):
    for root, _, names in os.walk(folder):
        for name in names:
            if not name.endswith('.xml'):
                continue
            path = os.path.join(root, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            if os.path.basename(root).startswith('values'):
                text = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:)', r'<attr \1', text)
                text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


res_dirs, packages = [], []
unpacked = os.path.join(target, 'aars')
shutil.rmtree(unpacked, ignore_errors=True)
with open(os.path.join(target, 'aars.txt')) as listing:
    for line in listing:
        m = re.match(r'\s*([^:\s]+):([^:]+):aar:(?:[^:]+:)?([^:]+):(\w+):(\S+\.aar)', line)
        if not m:
            continue
        group, artifact, version, scope, path = m.groups()
        classes = os.path.join(target, 'test-classes' if scope == 'test' else 'classes')
        here = os.path.join(unpacked, group + '.' + artifact)
        with zipfile.ZipFile(path) as aar:
            aar.extractall(here)
        libs = os.path.join(here, 'libs')
        jars = ['libs/' + n for n in sorted(os.listdir(libs))] if os.path.isdir(libs) else []
        for jar in ['classes.jar'] + jars:
            if os.path.isfile(os.path.join(here, jar)):
                unjar(os.path.join(here, jar), classes)
        if scope == 'test':
            continue
        res = os.path.join(here, 'res')
        rtxt = os.path.join(here, 'R.txt')
        has_res = os.path.isdir(res)
        if has_res:
            fix_res(res)
            res_dirs.append(res)
        if has_res or (os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0):
            with open(os.path.join(here, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

gen = os.path.join(target, 'generated-sources', 'aapt')
os.makedirs(gen, exist_ok=True)
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'), '-I', framework,
           '-S', os.path.join(base, 'src', 'main', 'res')]
for res in res_dirs:
    command += ['-S', res]
command += ['--extra-packages', ':'.join(dict.fromkeys(packages)), '-J', gen,
            '-F', os.path.join(target, 'resources.ap_')]
sys.exit(subprocess.call(command))
