#!/usr/bin/env python3
"""Build steps Maven has no plugin for (run in generate-sources):
1. the AARs' classes.jar and libs/*.jar unpacked into target/classes (test-only AARs into target/test-classes);
2. src/main/res and every AAR's res packaged by Debian's aapt into target/resources.ap_, with the ids of
   src/main/java/ai/enjoy/R.java pinned through a generated public.xml, and the library R classes generated;
3. target/java-src: src/main/java linked file by file, less the files in scripts/excluded-sources.txt;
4. the TLS key of the backend stand-in (stubs/backend) and the trust store the app's JVM uses;
5. Robolectric's test_config.properties.
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..'))
T = os.path.join(ROOT, 'target')
SRC = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Library R classes committed with the first commit: aapt's copies are not compiled.
COMMITTED_R = {'ai.enjoy', 'androidx.asynclayoutinflater', 'ai.enjoy.world.enjoy_flutter_module'}


def unpack_aars(aar_dir, dest, skip=()):
    out = []
    if not os.path.isdir(aar_dir):
        return out
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith('.aar') or f in skip:
            continue
        x = os.path.join(T, 'aar-x', f[:-4])
        if not os.path.exists(x + '.done'):
            shutil.rmtree(x, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aar_dir, f)) as z:
                z.extractall(x)
            jars = [os.path.join(x, 'classes.jar')]
            libs = os.path.join(x, 'libs')
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
            for j in jars:
                if os.path.exists(j):
                    with zipfile.ZipFile(j) as z:
                        z.extractall(dest, [n for n in z.namelist() if n != 'META-INF/MANIFEST.MF'])
            fix_res(os.path.join(x, 'res'))
            open(x + '.done', 'w').close()
        out.append(x)
    return out


def fix_res(res):
    """What aapt 10 (API 29) can't read in newer AAR res."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        if re.search(r'-v3\d', d):
            shutil.rmtree(os.path.join(res, d))
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros = {}  # aapt2's <macro>: aapt 10 gets the value in place of each @macro/ reference
    for p in files:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()
    for p in files:
        s = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'(<attr (?:format="[^"]*" )?name="android:[^"]+")(?: format="[^"]*")?', r'\1', t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
        t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', t)
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        for _ in range(5):
            t = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)


def aar_package(x):
    m = re.search(r'package="([^"]+)"', open(os.path.join(x, 'AndroidManifest.xml'), encoding='utf-8').read())
    return m.group(1)


def defined_names(res_dirs):
    """(type, name as R spells it) -> name, for every resource the res folders define."""
    names = {}
    for res in res_dirs:
        if not os.path.isdir(res):
            continue
        for d in os.listdir(res):
            typ = d.split('-')[0]
            full = os.path.join(res, d)
            for f in os.listdir(full):
                p = os.path.join(full, f)
                if typ == 'values':
                    try:
                        root = ET.parse(p).getroot()
                    except ET.ParseError:
                        continue
                    for e in root:
                        n = e.get('name')
                        if not n:
                            continue
                        t = e.tag
                        if t == 'item' and e.get('type'):
                            t = e.get('type')
                        t = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(t, t)
                        names[(t, n.replace('.', '_'))] = n
                        if t == 'styleable':
                            for a in e.iter('attr'):
                                if ':' not in a.get('name'):
                                    names[('attr', a.get('name'))] = a.get('name')
                else:
                    names[(typ, f.split('.')[0])] = f.split('.')[0]
                    if f.endswith('.xml'):
                        for m in re.finditer(r'@\+id/([\w.]+)', open(p, encoding='utf-8', errors='ignore').read()):
                            names[('id', m.group(1).replace('.', '_'))] = m.group(1)
    return names


def committed_ids():
    """type -> {name: id} from the committed R.java; attrs in styleable arrays named by their index fields."""
    s = open(os.path.join(SRC, 'ai/enjoy/R.java'), encoding='utf-8').read()
    ids = {}
    for cls in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', s, re.S):
        typ, body = cls.group(1), cls.group(2)
        if typ == 'styleable':
            arrays = {m.group(1): [int(v) for v in re.findall(r'-?\d+', m.group(2))]
                      for m in re.finditer(r'int\[\] (\w+) = \{([^}]*)\}', body)}
            for m in re.finditer(r'int (\w+) = (\d+);', body):
                for a, vals in arrays.items():
                    if m.group(1).startswith(a + '_') and int(m.group(2)) < len(vals):
                        attr = m.group(1)[len(a) + 1:]
                        if not attr.startswith('android_') and vals[int(m.group(2))] >> 24 == 0x7f:
                            ids.setdefault('attr', {}).setdefault(attr, vals[int(m.group(2))])
            continue
        for m in re.finditer(r'int (\w+) = (\d+);', body):
            ids.setdefault(typ, {})[m.group(1)] = int(m.group(2))
    return ids


def write_public(res_dirs):
    defined = defined_names(res_dirs[:1])
    d = os.path.join(T, 'res-public/values')
    os.makedirs(d, exist_ok=True)
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for typ, entries in sorted(committed_ids().items()):
        for name, rid in sorted(entries.items(), key=lambda e: e[1]):
            if (typ, name) in defined:
                lines.append('  <public type="%s" name="%s" id="0x%08x"/>' % (typ, defined[(typ, name)], rid))
    lines.append('</resources>')
    open(os.path.join(d, 'public.xml'), 'w').write('\n'.join(lines) + '\n')
    # aapt 10, unlike aapt2, needs an id declared before a layout refers to it with @id/
    ids = set()
    for res in res_dirs:
        for dd, _, files in os.walk(res):
            for f in files:
                if f.endswith('.xml'):
                    ids |= set(re.findall(r'@\+?id/([\w.]+)', open(os.path.join(dd, f), encoding='utf-8', errors='ignore').read()))
    open(os.path.join(d, 'ids.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s</resources>\n'
                                                % ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(ids)))


def lstar_apk():
    """A one-attribute framework overlay: android:lStar (API 31), which androidx.core reads."""
    apk = os.path.join(T, 'fwext/fwext.apk')
    if os.path.exists(apk):
        return apk
    d = os.path.join(T, 'fwext')
    os.makedirs(os.path.join(d, 'res/values'), exist_ok=True)
    open(os.path.join(d, 'AndroidManifest.xml'), 'w').write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(d, 'res/values/attrs.xml'), 'w').write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    subprocess.check_call(['aapt', 'package', '-f', '-x', '-M', os.path.join(d, 'AndroidManifest.xml'),
                           '-S', os.path.join(d, 'res'), '-F', apk])
    return apk


def package_resources(aars):
    lib_res = [os.path.join(x, 'res') for x in aars if os.path.isdir(os.path.join(x, 'res'))]
    write_public([RES] + lib_res)
    gen = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    # ai.enjoy.world: the R of the app's world module, whose ids the chat code uses as view tags
    pkgs = sorted(({aar_package(x) for x in aars} | {'ai.enjoy.world'}) - COMMITTED_R)
    cmd = ['aapt', 'package', '-f', '--no-crunch', '--min-sdk-version', '24', '--target-sdk-version', '35',
           '--auto-add-overlay', '--non-constant-id', '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(T, 'res-public'), '-S', RES]
    for r in lib_res:
        cmd += ['-S', r]
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        # Robolectric reads the app's assets from the packaged resources
        cmd += ['-A', os.path.join(ROOT, 'src/main/assets')]
    cmd += ['-I', FRAMEWORK, '-I', lstar_apk(), '-m', '--extra-packages', ':'.join(pkgs),
            '-F', os.path.join(T, 'resources.ap_'), '-J', gen]
    res = subprocess.run(cmd, stderr=subprocess.PIPE, text=True)
    # aapt 10 warns once per framework lookup of the API 31 attribute: those lines are dropped
    sys.stderr.write(''.join(l for l in res.stderr.splitlines(True) if 'ResourceType W' not in l))
    if res.returncode != 0:
        sys.exit('aapt failed')
    for p in COMMITTED_R:
        r = os.path.join(gen, p.replace('.', '/'), 'R.java')
        if os.path.exists(r):
            os.remove(r)


def link_sources():
    excluded, prefixes = set(), []
    for line in open(os.path.join(ROOT, 'scripts/excluded-sources.txt'), encoding='utf-8'):
        line = line.strip()
        if line and not line.startswith('#'):
            (prefixes.append(line) if line.endswith('/') else excluded.add(line))
    out = os.path.join(T, 'java-src')
    shutil.rmtree(out, ignore_errors=True)
    for d, _, files in os.walk(SRC):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), SRC)
            if rel in excluded or any(rel.startswith(p) for p in prefixes):
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(d, f), os.path.join(out, rel))


def stub_tls():
    """Key and trust store for the backend stand-in, for every host in stubs/hosts."""
    d = os.path.join(T, 'stub-tls')
    if os.path.exists(os.path.join(d, 'truststore.p12')):
        return
    os.makedirs(d, exist_ok=True)
    hosts = sorted({w for line in open(os.path.join(ROOT, 'stubs/hosts')) for w in line.split()[1:]
                    if not line.startswith('#')})
    ks, ts, cer = (os.path.join(d, n) for n in ('keystore.p12', 'truststore.p12', 'stub.cer'))
    kt = ['keytool', '-noprompt', '-storepass', 'changeit']
    subprocess.check_call(kt + ['-genkeypair', '-alias', 'stub', '-keyalg', 'RSA', '-keysize', '2048',
                                '-validity', '3650', '-dname', 'CN=' + hosts[0], '-storetype', 'PKCS12',
                                '-keystore', ks, '-ext', 'SAN=' + ','.join('dns:' + h for h in hosts)],
                          stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    subprocess.check_call(kt + ['-exportcert', '-alias', 'stub', '-keystore', ks, '-file', cer],
                          stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    subprocess.check_call(kt + ['-importcert', '-alias', 'stub', '-file', cer, '-storetype', 'PKCS12',
                                '-keystore', ts], stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)


def main():
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    aars = unpack_aars(os.path.join(T, 'aars'), classes)
    runtime = set(os.listdir(os.path.join(T, 'aars')))
    unpack_aars(os.path.join(T, 'test-aars'), test_classes, skip=runtime)
    # the pre-AndroidX support library (ARouter is compiled against it) brings its classes only: its
    # resources are AndroidX core's under the same names, which a Gradle build's Jetifier maps away
    package_resources([x for x in aars if not os.path.basename(x).startswith('support-compat-')])
    link_sources()
    stub_tls()
    cfg = os.path.join(test_classes, 'com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s/src/main/AndroidManifest.xml\n'
        'android_resource_apk=%s/resources.ap_\n'
        'android_merged_assets=%s/src/main/assets\n'
        'android_custom_package=ai.enjoy\n' % (ROOT, T, ROOT))


if __name__ == '__main__':
    sys.exit(main())
